/*
 * Static helpers that take tests to the quotes tab of a logged-in app. They read its symbols, open
 * a row's dialog menu and pick an item from it, and read or extend the navigation graph. Every
 * action ends with DemoLogin.idle, so callers see the settled UI.
 */
package net.syronix.metatrader5.ui.selected;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.shadows.ShadowDialog;

import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5np.R;

/**
 * Tests' way to the quotes list of a logged-in app, and to the menu of its rows.
 */
public final class Quotes {
    private Quotes() {}

    /** Logs the demo account in and opens the quotes tab of the bottom bar. */
    public static Activity open() {
        Activity activity = DemoLogin.start();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_quotes);
        DemoLogin.idle();
        return activity;
    }

    public static ListView rows(Activity activity) {
        return DemoLogin.screen(activity).requireView().findViewById(R.id.symbols);
    }

    /** The symbols of the rows on screen. */
    public static List<String> symbols(Activity activity) {
        List<String> symbols = new ArrayList<>();
        // Reads every adapter item, including rows that are not laid out.
        ListAdapter adapter = rows(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            symbols.add(((SelectedRecord) adapter.getItem(i)).symbol);
        return symbols;
    }

    /** Taps a row: its menu opens. */
    public static AlertDialog menu(Activity activity, int position) {
        ListView rows = rows(activity);
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        DemoLogin.idle();
        // The row's menu is the latest dialog shown, cast to AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the menu's item with this title. */
    public static void pick(AlertDialog menu, String title) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                DemoLogin.idle();
                return;
            }
        throw new AssertionError("no item " + title);
    }

    public static NavController navigation(Activity activity) {
        // The controller belongs to the navigation host that DemoLogin.content returns.
        return NavHostFragment.findNavController(DemoLogin.content(activity));
    }

    /**
     * Screens of other areas whose classes aren't in the build yet: a plain destination under their
     * id, so that the navigation to them can be seen.
     */
    public static void placeholders(Activity activity, int... ids) {
        NavController navigation = navigation(activity);
        for (int id : ids) {
            // Each id gets a fragment destination that shows a plain Fragment. Added to the live
            // graph, it lets navigation to that id succeed, and current() then reports the id.
            FragmentNavigator.Destination destination =
                    navigation.getNavigatorProvider().getNavigator(FragmentNavigator.class).createDestination();
            destination.setId(id);
            destination.setClassName(Fragment.class.getName());
            navigation.getGraph().addDestination(destination);
        }
    }

    public static NavBackStackEntry current(Activity activity) {
        return navigation(activity).getCurrentBackStackEntry();
    }

    public static void back(Activity activity) {
        activity.onBackPressed();
        DemoLogin.idle();
    }

    public static void idleFor(long millis) {
        // Runs the main-looper tasks that fall due within the given time, such as delayed posts
        // and debounced filters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
