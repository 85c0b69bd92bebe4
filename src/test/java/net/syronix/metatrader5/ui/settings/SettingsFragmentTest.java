/*
 * Changes settings from the drawer's settings screen and checks that the values are stored,
 * applied and shown. checked and hint read freshly built rows, so they report the stored value
 * rather than a stale view. choose answers the choice dialog opened by the preceding tap by item
 * index. Some tests log in through DemoLogin.start, others launch without an account through
 * StartApp.launch.
 */
package net.syronix.metatrader5.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.trade.OneClickDisclaimerDialog;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;
import net.syronix.tools.Settings;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppTest {
    @Before
    public void setUp() {
        AppScreens.follow();
    }

    /**
     * Reads the check box of a row built anew from the adapter, so the result follows the stored
     * setting.
     */
    private static boolean checked(int key) {
        return ((CheckBox) AppScreens.row(key).findViewById(R.id.check)).isChecked();
    }

    /**
     * Clicks an item in the latest dialog, which is the choice list opened by the tap just before,
     * then idles so the choice is applied.
     */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        DemoLogin.idle();
    }

    @Test
    public void settingsChangedFromTheDrawerAreKeptAcrossARestart() {
        StartApp.launch();
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        assertFalse(checked(SettingsFragment.SCREEN_VIEW));
        AppScreens.tap(SettingsFragment.SCREEN_VIEW);
        AppScreens.tap(SettingsFragment.SCREEN_ORDERS_SOUND);
        AppScreens.tap(SettingsFragment.SCREEN_VIBRATION);
        // Item 0 of the vibration choices is the one the hint later shows as "Never".
        choose(0);
        AppScreens.tap(SettingsFragment.SCREEN_DOWNLOAD_POLICY);
        // In the download policy list, "Never" is item 2, so the same hint text comes from
        // different indexes.
        choose(2);

        // Closing and relaunching makes every later check read stored settings rather than the
        // fragment's live state.
        StartApp.close();
        StartApp.launch();
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        // The English toolbar title shows the language was left as it was.
        assertTrue(AppScreens.texts(AppScreens.shown().findViewById(R.id.tool_bar)).contains("Settings"));
        assertTrue(checked(SettingsFragment.SCREEN_VIEW));
        assertFalse(checked(SettingsFragment.SCREEN_ORDERS_SOUND));
        assertEquals("Never", AppScreens.hint(AppScreens.row(SettingsFragment.SCREEN_VIBRATION)));
        assertEquals("Never", AppScreens.hint(AppScreens.row(SettingsFragment.SCREEN_DOWNLOAD_POLICY)));
        // One tap from unchecked leaves the view mode stored as 1.
        assertEquals(1, Settings.getViewMode());
    }

    @Test
    public void oneClickTradingIsOnOnlyOnceItsDisclaimerIsAcceptedAndOffAtOnce() {
        DemoLogin.start();
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        AppScreens.tap(SettingsFragment.SCREEN_ONE_CLICK);
        OneClickDisclaimerDialog disclaimer = (OneClickDisclaimerDialog) DemoLogin.screen(AppScreens.shown());
        // OK stays disabled until the accept box is checked, so the setting cannot be turned on
        // without acceptance.
        assertFalse(disclaimer.requireView().findViewById(R.id.button_ok).isEnabled());
        disclaimer.requireView().findViewById(R.id.accept_check).performClick();
        disclaimer.requireView().findViewById(R.id.button_ok).performClick();
        DemoLogin.idle();

        assertTrue(DemoLogin.screen(AppScreens.shown()) instanceof SettingsFragment);
        assertTrue(NativeCore.oneClickAccepted);
        assertTrue(checked(SettingsFragment.SCREEN_ONE_CLICK));
        // Turning the option off takes a single tap with no dialog, and it clears the acceptance
        // in NativeCore at once.
        AppScreens.tap(SettingsFragment.SCREEN_ONE_CLICK);
        assertFalse(NativeCore.oneClickAccepted);
        assertFalse(checked(SettingsFragment.SCREEN_ONE_CLICK));
    }

    @Test
    public void theThemeAppliesAtOnceThePushIdIsCopiedAndTheNewsSwitchReconnects() {
        Activity window = DemoLogin.start();
        // The UID is stored before the settings open, so the push ID row is built with it.
        Settings.setString("GCM.Uid", "7E11A0");
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        assertEquals("7E11A0", AppScreens.hint(AppScreens.row(SettingsFragment.SCREEN_PUSH_ID)));
        // Tapping the push ID copies it to the clipboard and also asks for the notification
        // permission, which both assertions below check.
        AppScreens.tap(SettingsFragment.SCREEN_PUSH_ID);
        ClipboardManager clipboard = (ClipboardManager) window.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("7E11A0", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(window).getLastRequestedPermission().requestedPermissions[0]);

        AppScreens.tap(R.id.settings_theme);
        // Item 2 of the theme choices is Dark: it is stored as MODE_NIGHT_YES under "UI.Theme" and
        // set as AppCompat's default night mode.
        choose(2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, Settings.getInt("UI.Theme", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark", AppScreens.hint(AppScreens.row(R.id.settings_theme)));
        // the window is dark and its toolbar's title light
        TypedValue background = new TypedValue();
        // The theme is read from AppScreens.shown() rather than from window, so the check holds
        // even if applying the night mode replaced the activity.
        AppScreens.shown().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(0xFF121212, background.data);
        assertEquals(0xFFE0E0E0, ((TextView) AppScreens.shown().findViewById(R.id.main_title)).getCurrentTextColor());

        AppScreens.tap(SettingsFragment.SCREEN_ENABLE_NEWS);
        assertFalse(Settings.isNewsEnabled());
        assertFalse(checked(SettingsFragment.SCREEN_ENABLE_NEWS));
        // The reconnect is asynchronous, so the test waits until AccountsCore reports status 4
        // before asserting it.
        DemoLogin.await(() -> AccountsCore.status == 4);
        assertEquals(4, AccountsCore.status);
    }
}
