/*
 * Tests the login screen against the stub core. A correct demo login connects and stores the
 * account, a wrong password returns to the login screen with a toast, and the form's own checks
 * reject bad input before anything is sent. Each test starts from a fresh launch, through
 * DemoLogin.start or through StartApp.launch followed by DemoLogin.logIn.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.ui.accounts.fragments.LoginFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
    @Test
    public void theDemoAccountLogsInAndIsStoredWithItsPassword() {
        Activity activity = DemoLogin.start();

        assertEquals(4, AccountsCore.status);
        AccountRecord account = AccountsBase.getInstance().accountCurrent();
        assertEquals(DemoLogin.LOGIN, account.login);
        assertEquals("Demo Trader", account.name);
        assertTrue(account.hasPassword);
        // After a successful login, the app has navigated away from the login screen.
        assertFalse(DemoLogin.screen(activity) instanceof LoginFragment);
    }

    @Test
    public void aWrongPasswordSaysSoAndBringsTheLoginScreenBack() {
        Activity activity = StartApp.launch();
        DemoLogin.logIn(activity, DemoLogin.LOGIN, DemoLogin.SERVER, "wrong-pass");
        // The wait holds until both things are true: the login fragment is current and a toast
        // exists.
        DemoLogin.await(() -> DemoLogin.screen(activity) instanceof LoginFragment && ShadowToast.getLatestToast() != null);

        // Status 0 after the refusal shows that the stub core did not connect.
        assertEquals(0, AccountsCore.status);
        assertEquals(activity.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(DemoLogin.screen(activity) instanceof LoginFragment);
    }

    @Test
    public void theLoginScreenAsksForALoginANumberAndAPassword() {
        Activity activity = StartApp.launch();
        // A wrong password is used only to land on the login form; the toast it leaves is cleared
        // below, so each case sees exactly one toast.
        DemoLogin.logIn(activity, DemoLogin.LOGIN, DemoLogin.SERVER, "wrong-pass");
        DemoLogin.await(() -> DemoLogin.screen(activity) instanceof LoginFragment && ShadowToast.getLatestToast() != null);
        ShadowToast.reset();

        // Each row holds a login, a password and the name of the string expected in the toast.
        // "12ab" is not a number, "0" is a number but still rejected, and a valid login with an
        // empty password reaches the password check.
        String[][] cases = {{"", "", "login_required"}, {"12ab", "", "incorrect_login"}, {"0", "x", "incorrect_login"},
                {"5000123", "", "password_required"}};
        for (String[] entry : cases) {
            View form = DemoLogin.screen(activity).requireView();
            DemoLogin.type(form, R.id.login, entry[0]);
            DemoLogin.type(form, R.id.password, entry[1]);
            form.findViewById(R.id.login_button).performClick();
            DemoLogin.idle();
            // The message is looked up by resource name at run time, so a renamed string fails
            // here rather than at compile time.
            int message = activity.getResources().getIdentifier(entry[2], "string", activity.getPackageName());
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
            // Exactly one toast appears per click, so a form with several faults reports only the
            // first; an empty login with an empty password gives only login_required.
            assertEquals(1, ShadowToast.shownToastCount());
            ShadowToast.reset();
        }
        // None of the rejected inputs reached the core.
        assertEquals(0, AccountsCore.status);
    }
}
