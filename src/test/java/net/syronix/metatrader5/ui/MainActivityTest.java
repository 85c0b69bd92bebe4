/*
 * Drives the launched main window through its first screen, the drawer and a server's old-client
 * signal. The screen helper goes two fragment levels deep: it takes the host fragment in the
 * content container, then the first child of that host's child manager, and the tests compare this
 * to the expected fragment classes. The AppTest resets mean every launch starts with no stored
 * accounts.
 */
package net.syronix.metatrader5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.fragments.AccountsFragment;
import net.syronix.metatrader5.ui.selected.SelectedFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;
import net.syronix.tools.ExceptionHandler;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
    private static Fragment screen(Activity activity) {
        // findFragmentById returns null when the container is empty, and get(0) throws when the
        // host has no child yet, so call this only after the main looper has settled.
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
        return host.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void theStartShowsTheMainWindowAndTheAccountsScreenWhenNoAccountIsStored() {
        Activity activity = StartApp.launch();

        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.findViewById(R.id.tool_bar).isShown());
        assertTrue(activity.findViewById(R.id.bottom_bar).isShown());
        assertTrue(activity.findViewById(R.id.main) instanceof DrawerLayout);
        assertTrue(screen(activity) instanceof AccountsFragment);
        assertTrue(StartApp.texts(activity.findViewById(R.id.tool_bar)).contains("Accounts"));
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_accounts)));
        // the first start offers a demo account
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.open_demo_account_title)));
    }

    @Test
    public void theDrawerOpensTheAccountsAndTheLaunchersOfItsRows() {
        Activity activity = StartApp.launch();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_quotes);
        // Switching bottom tabs changes fragments through posted work, so the looper is idled
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof SelectedFragment);

        DrawerLayout drawer = activity.findViewById(R.id.main);
        // On this screen the toolbar's back control opens the drawer.
        activity.findViewById(R.id.actionbar_back).performClick();
        // the drawer slides in frame by frame
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Fifty frames of 20 ms advance the clock by one second. computeScroll is called by
            // hand because nothing draws in the test, so without it the drawer's scroller would
            // never move.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer)));

        ListView rows = activity.findViewById(R.id.left_drawer);
        // Row 0 of the drawer list is the accounts entry; its view is built through the adapter
        // and clicked directly.
        rows.getAdapter().getView(0, null, rows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof AccountsFragment);

        int[] launchers = {R.id.drawer_item_tradays_app, R.id.drawer_item_traders_community};
        String[] links = {"market://details?id=net.syronix.tradays", "https://www.trading-app.example/community"};
        for (int i = 0; i < launchers.length; i++) {
            // Rows are found by their menu id, not by a fixed position, so reordering the drawer
            // entries does not break the loop.
            int position = 0;
            while (((unnamed.DrawerMenuAdapter.MenuItem2) rows.getAdapter().getItem(position)).menuId != launchers[i])
                position++;
            rows.performItemClick(null, position, position);
            // getNextStartedActivity removes the intent it returns, so each launcher's check sees
            // only its own VIEW intent and address.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
        }
    }

    @Test
    public void aServerThatCallsTheClientTooOldGetsTheUpdateOfferNowAndOnEveryStart() {
        Activity activity = StartApp.launch();
        // Publishing 1005 triggers the path asserted below: the current version code is stored
        // under the OldCLient key and the update dialog is shown.
        Publisher.publish(1005);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ExceptionHandler.getVersionCode(), Settings.getInt("OldCLient", -1));
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.update_required)));

        StartApp.close();
        activity = StartApp.launch();
        // Because that version code stays stored, the next start opens OldClientActivity and shows
        // the same update offer again.
        assertTrue(activity instanceof OldClientActivity);
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.update_required)));
    }
}
