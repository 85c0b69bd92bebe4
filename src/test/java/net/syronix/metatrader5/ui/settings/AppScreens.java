/*
 * Locates rows in the window under test and taps them. follow() must run before the app is
 * launched: shown is set only when an activity resumes, and every other method reads it. open
 * walks the drawer's adapter to a destination. row and tap look a settings entry up by its child
 * ID. The tapping methods end with DemoLogin.idle, so the screen they lead to is in place when
 * they return.
 */
package net.syronix.metatrader5.ui.settings;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;

import unnamed.DrawerMenuAdapter;

/**
 * The tests' way through the app's window: the drawer's rows, the settings' rows, and the activity
 * shown now (a setting that rebuilds the window makes a new one).
 */
public final class AppScreens {
    /**
     * Holds the activity resumed last. A setting that recreates the window replaces it here
     * through the resume callback.
     */
    private static Activity shown;

    private AppScreens() {}

    /** Follows the activity the app shows from now on. */
    public static void follow() {
        // Cleared so a window from an earlier test is never read as the current one.
        shown = null;
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { shown = activity; }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    public static Activity shown() {
        return shown;
    }

    /** Taps the drawer's row of the destination and returns the screen it opened. */
    public static <T> T open(int destination, Class<T> type) {
        ListView rows = shown.findViewById(R.id.left_drawer);
        int position = 0;
        // Compares each drawer item's menuId with the destination, counting up from the first row.
        while (((DrawerMenuAdapter.MenuItem2) rows.getAdapter().getItem(position)).menuId != destination)
            position++;
        // The click is made by position alone, with no row view and with the position as its ID.
        rows.performItemClick(null, position, position);
        DemoLogin.idle();
        return type.cast(DemoLogin.screen(shown));
    }

    /** The settings' row of the key, as the list shows it. */
    public static View row(int key) {
        ExpandableListView list = shown.findViewById(R.id.settings_list);
        int position = position(list, key);
        // A null convertView makes the adapter build a fresh row from its current data, so the
        // result reflects the stored setting rather than what the screen last drew.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the settings' row of the key. */
    public static void tap(int key) {
        ExpandableListView list = shown.findViewById(R.id.settings_list);
        int position = position(list, key);
        // The click is given a freshly built row and the adapter's ID for the position, the same
        // ID that position() matched on.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        DemoLogin.idle();
    }

    /**
     * Walks the flat positions and matches only child rows whose ID equals the key, so a group row
     * with the same ID is never returned. getCount covers only rows the list shows, so a key in a
     * collapsed group ends in the AssertionError.
     */
    private static int position(ExpandableListView list, int key) {
        for (int position = 0; position < list.getCount(); position++)
            if (ExpandableListView.getPackedPositionType(list.getExpandableListPosition(position)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && (int) list.getItemIdAtPosition(position) == key)
                return position;
        throw new AssertionError("no settings row " + key);
    }

    public static String hint(View row) {
        return ((TextView) row.findViewById(R.id.hint)).getText().toString();
    }

    public static List<String> texts(View view) {
        return StartApp.texts(view);
    }
}
