/*
 * Covers the accounts screen after a login: the listing and re-login, the row menu's delete, the
 * screens opened from the toolbar menu with password removal, and the wide layout. DemoLogin.start
 * leaves the demo account stored, so after the live login the list holds two entries.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.ui.accounts.fragments.AccountsFragment;
import net.syronix.metatrader5.ui.accounts.fragments.BrokerSearchFragment;
import net.syronix.metatrader5.ui.accounts.fragments.CertificatesFragment;
import net.syronix.metatrader5.ui.accounts.fragments.ChangePasswordFragment;
import net.syronix.metatrader5.ui.accounts.fragments.LoginFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;

import unnamed.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {
    @Test
    public void theListShowsTheStoredAccountsATapLogsInAgainAndTheRowMenuDeletes() {
        Activity activity = DemoLogin.start();
        DemoLogin.logIn(activity, 7000100, "HarborMarkets-Live", "Live-pass1");
        // The wait checks both status and login, because status alone could still match the demo
        // account's earlier connection.
        DemoLogin.await(() -> AccountsCore.status == 4 && AccountsCore.login == 7000100);
        assertTrue(DemoLogin.screen(activity) instanceof AccountsFragment);
        // the current account heads the list, the other one is a row
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains("Live Trader"));
        ListView list = activity.findViewById(R.id.accounts_list);
        // The count of 2 includes the heading entry, so the demo account is at position 1.
        assertEquals(2, list.getAdapter().getCount());

        // a tap on the demo account's row opens the login screen with its saved password
        list.getAdapter().getView(1, null, list).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof LoginFragment);
        // The login field is filled from the stored account, and its saved password lets
        // login_button connect without typing anything.
        assertEquals("5000123", ((TextInput) activity.findViewById(R.id.login)).getText().toString());
        activity.findViewById(R.id.login_button).performClick();
        DemoLogin.await(() -> AccountsCore.status == 4 && AccountsCore.login == DemoLogin.LOGIN);
        assertTrue(DemoLogin.screen(activity) instanceof AccountsFragment);

        // the live account's row: long press, delete, yes
        list = activity.findViewById(R.id.accounts_list);
        // After the switch, the live account is the row at position 1. The list is looked up again
        // because the screen was rebuilt.
        list.getAdapter().getView(1, null, list).performLongClick();
        DemoLogin.idle();
        DemoLogin.dialogItem(1);
        DemoLogin.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // stored returns null once the account is deleted; the lookup is by login together with
        // the server's hash, and one stored account remains.
        assertNull(AccountsCore.stored(7000100, AccountsCore.find("HarborMarkets-Live").hash));
        assertEquals(1, AccountsCore.stored.size());
    }

    @Test
    public void theMenuOpensCertificatesBrokersAndPasswordScreensAndForgetsThePassword() {
        Activity activity = DemoLogin.start();
        // Menu items and expected screens are paired by index. After each one, back must return to
        // the accounts screen so the next item is found in its menu.
        int[] items = {R.id.menu_account_certificates, R.id.menu_account_add, R.id.menu_account_change_password};
        Class<?>[] screens = {CertificatesFragment.class, BrokerSearchFragment.class, ChangePasswordFragment.class};
        for (int i = 0; i < items.length; i++) {
            DemoLogin.menu(activity, items[i]);
            assertTrue(screens[i].isInstance(DemoLogin.screen(activity)));
            activity.onBackPressed();
            DemoLogin.idle();
            assertTrue(DemoLogin.screen(activity) instanceof AccountsFragment);
        }

        assertTrue(AccountsBase.getInstance().accountCurrent().hasPassword);
        DemoLogin.menu(activity, R.id.menu_account_delete_password);
        // The positive button confirms removing the saved password, after which hasPassword on the
        // current account reads false.
        DemoLogin.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AccountsBase.getInstance().accountCurrent().hasPassword);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void theWideLayoutsAccountsScreenKeepsItsAddButtonBesideTheRightPanes() {
        // Tablet mode is a static flag, so finally resets it even when an assertion fails, keeping
        // later tests in phone mode.
        DeviceUtils.setTabletMode(true);
        try {
            Activity activity = StartApp.launch();
            ListView menu = activity.findViewById(R.id.menu_list);
            // The first item of the side menu opens the accounts pane of the wide layout.
            menu.performItemClick(menu.getChildAt(0), 0, 0);
            DemoLogin.idle();
            assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains("No accounts yet. Add one with the + button."));
            DemoLogin.menu(activity, R.id.menu_account_add);
            // In the wide layout, the add command shows the broker choice as a dialog instead of
            // replacing the screen.
            assertTrue(StartApp.texts(DemoLogin.dialog().getWindow().getDecorView()).contains("Choose a broker"));
        } finally {
            DeviceUtils.setTabletMode(false);
        }
    }
}
