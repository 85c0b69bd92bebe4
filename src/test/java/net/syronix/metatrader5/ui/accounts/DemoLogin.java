/*
 * Drives a Robolectric run of the app through the login screen and its dialogs, so other tests can
 * start from a known state. start launches through StartApp, navigates to the login destination
 * with logIn, and waits in await until the stub core reports status 4. Every action helper ends
 * with idle, which drains the main looper so that views, navigation and toasts posted by a click
 * are visible to the caller's next line. content and screen find fragments through the content
 * container, so the activity must be a FragmentActivity that holds a NavHostFragment at
 * R.id.content.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;

/**
 * Tests' short way to a logged-in app: starts it as the manifest says and logs in the demo account
 * that servers.json gives SyroNix-Demo, through the login screen (login, password, Log in).
 */
public final class DemoLogin {
    /**
     * The tests compare against these values: LoginTest checks the current account's login against
     * LOGIN, and PasswordsTest checks that the server still holds PASSWORD after a refused change.
     */
    public static final long LOGIN = 5000123;
    public static final String SERVER = "SyroNix-Demo";
    public static final String PASSWORD = "Demo-pass1";

    private DemoLogin() {}

    /** The started main activity, connected (status 4) with the demo account. */
    public static Activity start() {
        Activity activity = StartApp.launch();
        logIn(activity, LOGIN, SERVER, PASSWORD);
        // await returns after 5 s even if the status never reaches 4, so start does not fail by
        // itself; callers that need the connection assert the status themselves.
        await(() -> AccountsCore.status == 4);
        return activity;
    }

    /** Opens the login screen for the account on the server, types the password, ticks "save password" and logs in. */
    public static void logIn(Activity activity, long login, String server, String password) {
        Bundle args = new Bundle();
        args.putLong("login", login);
        // The login destination takes the account number under "login" and the server as its hash
        // bytes from ServersBase, not as its name.
        args.putByteArray("server", ServersBase.getInstance().getServerHash(server));
        NavHostFragment.findNavController(content(activity)).navigate(R.id.nav_login, args);
        // Navigation commits the new fragment on the main looper, so the looper must be drained
        // before screen can return the login fragment.
        idle();
        Fragment screen = screen(activity);
        ((TextInput) screen.requireView().findViewById(R.id.password)).setText(password);
        // Drains the text-change callbacks before the clicks below read the field.
        idle();
        // The save-password box is ticked before Log in so that the stored account keeps its
        // password, which LoginTest checks through hasPassword.
        screen.requireView().findViewById(R.id.save_password).performClick();
        // There is no idle after this click; callers wait for the login's outcome with await.
        screen.requireView().findViewById(R.id.login_button).performClick();
    }

    /** Lets the main looper and the app's worker threads run until condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is taken once. Each pass sleeps 10 ms so worker threads get time, then
        // drains the looper so their posted callbacks run before the condition is read again. A
        // condition that is already true returns after two idles and no sleep.
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes an unchecked exception, so callers need not declare it.
                throw new IllegalStateException(e);
            }
            idle();
        }
        // A final drain runs whatever the last worker result posted, and it also runs when the
        // deadline ended the loop.
        idle();
    }

    /** Taps a menu item of the screen's toolbar: its button, or the item in the overflow menu. */
    public static void menu(Activity activity, int id) {
        idle();
        // A toolbar item with room is a view carrying the item's id; when no such view exists, the
        // item is in the overflow menu.
        android.view.View button = activity.findViewById(id);
        if (button != null) {
            button.performClick();
        } else {
            android.view.ViewGroup buttons = activity.findViewById(R.id.main_menu);
            // The last child of main_menu is clicked as the overflow button. That shows a popup,
            // and the item is then run by id through Robolectric's record of the latest popup.
            buttons.getChildAt(buttons.getChildCount() - 1).performClick();
            org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        }
        idle();
    }

    /** The dialog shown last (platform or AppCompat). */
    public static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Picks item i of the last dialog's list. */
    public static void dialogItem(int i) {
        android.app.Dialog dialog = dialog();
        // The list is read through whichever AlertDialog class the app used, because the platform
        // and AppCompat classes share no common getListView.
        android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        // The row view is passed only when the list has laid out that many children; otherwise
        // null is passed with position and id both i. For example, i = 1 with one child gives
        // (null, 1, 1).
        list.performItemClick(list.getChildCount() > i ? list.getChildAt(i) : null, i, i);
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE ...) of the last dialog. */
    public static void dialogButton(int which) {
        // The button is taken from whichever AlertDialog class was shown; which is a
        // DialogInterface.BUTTON_ constant.
        android.app.Dialog dialog = dialog();
        (dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    /** Types text into a TextInput as a user does. */
    public static void type(android.view.View root, int id, String text) {
        ((TextInput) root.findViewById(id)).setText(text);
        // Idles so that text watchers, and any validation they post, have run before the next
        // assertion.
        idle();
    }

    public static void idle() {
        // Runs every task due now on the main looper. Delayed tasks stay queued until the clock is
        // advanced, as the tests do with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment content(Activity activity) {
        // The cast requires a FragmentActivity; R.id.content holds the NavHostFragment that all
        // navigation goes through.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The screen shown in the main content. */
    public static Fragment screen(Activity activity) {
        // The host's primary navigation fragment is the current destination, so after a navigate
        // and an idle it is the new screen.
        return content(activity).getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
