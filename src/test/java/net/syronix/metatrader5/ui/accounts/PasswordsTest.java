/*
 * Covers password changes: one made from the accounts menu after a demo login, one refused for a
 * wrong current password, and two forced flows where the server asks for a new password or for a
 * migration during login. trade reads the password the stub core holds for an account on a named
 * server, so the tests check what reached the server rather than what the form shows. The forced
 * flows start with StartApp.launch and DemoLogin.logIn using accounts other than the demo one,
 * then wait for ChangePasswordFragment or MigrationFragment to become the screen.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.fragments.ChangePasswordFragment;
import net.syronix.metatrader5.ui.accounts.fragments.MigrationFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class PasswordsTest extends AppTest {
    private static AccountsCore.TradeAccount trade(String server, long login) {
        // The stub's accounts map is keyed by the login number.
        return AccountsCore.find(server).accounts.get(login);
    }

    @Test
    public void theMasterPasswordIsChangedFromTheAccountsMenu() {
        Activity activity = DemoLogin.start();
        DemoLogin.menu(activity, R.id.menu_account_change_password);
        View form = DemoLogin.screen(activity).requireView();
        // the bar shows the account the password is changed for (the base clears it when started)
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains(DemoLogin.LOGIN + ", Demo Trader"));
        DemoLogin.type(form, R.id.current_password, "Demo-pass1");
        // A five-letter new password is enough to break the fragment's rule: the button stays
        // disabled and the error line is shown.
        DemoLogin.type(form, R.id.new_password, "short");
        DemoLogin.type(form, R.id.new_password_confirm, "short");
        assertFalse(form.findViewById(R.id.change_password_button).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.error_description).getVisibility());
        DemoLogin.type(form, R.id.new_password, "Newer-pass22");
        DemoLogin.type(form, R.id.new_password_confirm, "Newer-pass22");
        form.findViewById(R.id.change_password_button).performClick();
        DemoLogin.idle();

        // The server copy must now hold the new password, and the success dialog must name the
        // login.
        assertEquals("Newer-pass22", trade(DemoLogin.SERVER, DemoLogin.LOGIN).password);
        // The dialog's texts are gathered from its own window, not from the activity's.
        assertTrue(StartApp.texts(DemoLogin.dialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.change_password_success, DemoLogin.LOGIN)));
    }

    @Test
    public void aWrongCurrentPasswordIsRefused() {
        Activity activity = DemoLogin.start();
        DemoLogin.menu(activity, R.id.menu_account_change_password);
        View form = DemoLogin.screen(activity).requireView();
        DemoLogin.type(form, R.id.current_password, "Not-the-pass1");
        DemoLogin.type(form, R.id.new_password, "Newer-pass22");
        DemoLogin.type(form, R.id.new_password_confirm, "Newer-pass22");
        form.findViewById(R.id.change_password_button).performClick();
        DemoLogin.idle();
        // The refusal arrives as a toast, and the server keeps PASSWORD.
        assertEquals(activity.getString(R.string.invalid_current_password), ShadowToast.getTextOfLatestToast());
        assertEquals(DemoLogin.PASSWORD, trade(DemoLogin.SERVER, DemoLogin.LOGIN).password);
    }

    @Test
    public void theServersRequestForANewPasswordOpensTheChangeAndReconnects() {
        Activity activity = StartApp.launch();
        DemoLogin.logIn(activity, 5000200, DemoLogin.SERVER, "Start-pass1");
        // For this login the stub asks for a new password, so the login stops at status 3 on the
        // change screen.
        DemoLogin.await(() -> DemoLogin.screen(activity) instanceof ChangePasswordFragment);
        assertEquals(3, AccountsCore.status);

        View form = DemoLogin.screen(activity).requireView();
        // In the forced change the current-password field is hidden, so the form asks only for the
        // new password twice.
        assertEquals(View.GONE, form.findViewById(R.id.current_password).getVisibility());
        DemoLogin.type(form, R.id.new_password, "Fresh-pass22");
        DemoLogin.type(form, R.id.new_password_confirm, "Fresh-pass22");
        form.findViewById(R.id.change_password_button).performClick();
        // Submitting reconnects on worker threads, which is why the test waits for status 4.
        DemoLogin.await(() -> AccountsCore.status == 4);
        assertEquals("Fresh-pass22", trade(DemoLogin.SERVER, 5000200).password);
    }

    @Test
    public void theServersMigrationRequestOpensTheMigrationThatSetsTheNewPassword() {
        Activity activity = StartApp.launch();
        DemoLogin.logIn(activity, 7000200, "HarborMarkets-Live", "Old-pass1");
        DemoLogin.await(() -> DemoLogin.screen(activity) instanceof MigrationFragment);
        // Status 0: the migration request leaves the account unconnected.
        assertEquals(0, AccountsCore.status);

        View form = DemoLogin.screen(activity).requireView();
        // The button is clicked once before the fields are filled, then clicked again below to
        // submit.
        form.findViewById(R.id.change_password_button).performClick();
        DemoLogin.idle();
        ((EditText) form.findViewById(R.id.current_password)).setText("Old-pass1");
        ((EditText) form.findViewById(R.id.new_password)).setText("Moved-pass22");
        // With only the new password typed, the mismatch line is visible; once the confirmation
        // matches, the button is enabled.
        assertEquals(View.VISIBLE, form.findViewById(R.id.error_password_match).getVisibility());
        ((EditText) form.findViewById(R.id.new_password_confirm)).setText("Moved-pass22");
        assertTrue(form.findViewById(R.id.change_password_button).isEnabled());
        form.findViewById(R.id.change_password_button).performClick();
        DemoLogin.await(() -> AccountsCore.status == 4);
        // The connected login is the migrated account on the live server.
        assertEquals(7000200, AccountsCore.login);
        assertEquals("Moved-pass22", trade("HarborMarkets-Live", 7000200).password);
        assertFalse(DemoLogin.screen(activity) instanceof MigrationFragment);
    }
}
