/*
 * Tests the one-time password flow opened from the settings against the OtpCore stub. The user
 * sets or enters a keypad password, sees the generated code and binds the generator to a server
 * account. window is set at the start of each test, and screen() reads the current fragment on
 * every call. AppScreens.follow runs before each test.
 */
package net.syronix.metatrader5.ui.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.settings.AppScreens;
import net.syronix.metatrader5.ui.settings.SettingsFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.OtpCore;

@RunWith(RobolectricTestRunner.class)
public class OTPTest extends AppTest {
    /**
     * Indexed by digit value, so type maps the character '7' to KEYS[7]. Only the characters 0 to
     * 9 may be typed.
     */
    private static final int[] KEYS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
    private Activity window;

    @Before
    public void setUp() {
        AppScreens.follow();
    }

    private Fragment screen() {
        return DemoLogin.screen(window);
    }

    /** Types the digits on the password screen's keypad. */
    private void type(String digits) {
        for (char digit : digits.toCharArray())
            screen().requireView().findViewById(KEYS[digit - '0']).performClick();
        // A single idle after all digits lets the screen react to the complete entry.
        DemoLogin.idle();
    }

    private String text(int id) {
        return ((TextView) screen().requireView().findViewById(id)).getText().toString();
    }

    /** Opens the one-time password from the settings. */
    private void openFromSettings() {
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        AppScreens.tap(10); // the settings' one-time password row
    }

    private String code() {
        // The code appears after the view opens, so the test waits until the widget's text is
        // non-empty.
        DemoLogin.await(() -> !text(R.id.otp_widget).isEmpty());
        return text(R.id.otp_widget);
    }

    private void openBind() {
        screen().requireView().findViewById(R.id.otp_bind_account).performClick();
        DemoLogin.idle();
        assertTrue(screen() instanceof OTPBindFragment);
    }

    /** Types the account's password on the bind screen and binds through its menu. */
    private void bind(String password) {
        ((EditText) screen().requireView().findViewById(R.id.password)).setText(password);
        ViewGroup menu = window.findViewById(R.id.main_menu);
        // The last child of the main menu opens the popup, and firing menu_account_delete there
        // starts the binding.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_account_delete, 0);
        // Advances the looper by the stub's BIND_DELAY so its delayed reply is handled before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OtpCore.BIND_DELAY));
    }

    @Test
    public void aPasswordProtectsTheCodeWhichBindsToTheAccount() {
        window = DemoLogin.start();
        openFromSettings();
        assertEquals("Enter a new password", text(R.id.header));
        type("123456");
        assertEquals("Repeat the password", text(R.id.header));
        type("123450");
        // A mismatched repeat shows the notice and starts entry over, so the next two entries set
        // the password.
        assertEquals("The passwords do not match", text(R.id.notice));
        type("246810");
        type("246810");

        assertTrue(screen() instanceof OTPFragment);
        // The code is zero-padded to six digits, so 4821 shows as "004821".
        assertEquals(String.format("%06d", OtpCore.code()), code());

        openBind();
        screen().requireView().findViewById(R.id.choose_server).performClick();
        DemoLogin.idle();
        ((EditText) screen().requireView().findViewById(R.id.filter)).setText("Live");
        ListView servers = screen().requireView().findViewById(R.id.servers);
        // The 600 ms idle lets the filter's delay pass before the test waits for exactly one
        // matching server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DemoLogin.await(() -> servers.getCount() == 1);
        assertEquals("HarborMarkets-Live", ((ServerRecord) servers.getItemAtPosition(0)).name);
        servers.performItemClick(null, 0, 0);
        DemoLogin.idle();
        assertTrue(AppScreens.texts(screen().requireView()).contains("HarborMarkets-Live"));
        ((EditText) screen().requireView().findViewById(R.id.login)).setText("7000100");
        bind("Live-pass1");

        assertTrue(AppScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("The one-time password generator is bound to account 7000100"));
        // The stub records a binding as "server:login".
        assertTrue(OtpCore.bound.contains("HarborMarkets-Live:7000100"));
        assertTrue(screen() instanceof OTPFragment);
    }

    @Test
    public void aWrongPasswordIsRefusedAndAWrongAccountPasswordFailsTheBinding() {
        window = DemoLogin.start();
        // A stored password makes the screen ask for the existing password instead of a new one.
        OtpCore.setPassword(null, "135790".toCharArray());
        openFromSettings();
        assertEquals("Enter the password", text(R.id.header));
        type("000000");
        // A wrong entry shows the notice and stays on OTPPassword; the correct one then leads to
        // OTPFragment.
        assertEquals("Incorrect password", text(R.id.notice));
        assertTrue(screen() instanceof OTPPassword);
        type("135790");
        assertTrue(screen() instanceof OTPFragment);

        openBind();
        bind("not-the-password");
        // The failure dialog shows the server's invalid-account text in parentheses, nothing is
        // bound and the bind screen stays open.
        assertTrue(AppScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("(" + window.getString(R.string.ret_auth_account_invalid) + ")"));
        assertTrue(OtpCore.bound.isEmpty());
        assertTrue(screen() instanceof OTPBindFragment);
    }
}
