/*
 * Base class and helpers for the chart tests. openChart logs in through DemoLogin and switches the
 * bottom bar to the chart tab. The static helpers then act on that screen with synthetic taps,
 * long presses and drags, and with Robolectric's latest popup window or popup menu, the toolbar or
 * its overflow. Every helper idles the main looper through DemoLogin.idle after acting, so callers
 * can assert right away. The before and after hooks make Spinner selections report only real
 * changes during each test and reset that afterwards.
 */
package net.syronix.metatrader5.ui.charts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5np.R;

/**
 * The chart tests' base and their way to the chart screen and around it, as a user goes.
 */
public abstract class ChartScreens extends AppTest {
    /** Spinners tell a new selection only when it changes, as on a device. */
    @Before
    public void useRealSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void releaseRealSpinners() {
        // Clearing the property after each test keeps it from reaching tests outside this base
        // that run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The app logged in to the demo account, on the bottom bar's chart tab. */
    public static Activity openChart() {
        Activity activity = DemoLogin.start();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_chart);
        DemoLogin.idle();
        return activity;
    }

    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 50 ms between down and up keeps the gesture a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        DemoLogin.idle();
    }

    public static void longPress(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper a full second between down and up lets the long-press timeout fire
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y, 0));
        DemoLogin.idle();
    }

    /** Taps the chart and picks the ring menu's item. */
    public static void ring(Activity activity, int item) {
        // A tap at (100, 200) on the chart surface opens the ring menu as a popup window, which
        // popup then returns.
        tap(activity.findViewById(R.id.chart_surface), 100, 200);
        popup().getContentView().findViewById(item).performClick();
        DemoLogin.idle();
    }

    /** Drags a row of a list by its drag mark onto another row. */
    public static void drag(ListView list, int from, int to) {
        View row = list.getChildAt(from);
        View mark = row.findViewById(R.id.drag_icon);
        // The mark's left is used as the x inside the list, which holds while the row starts at
        // the list's left edge.
        float x = mark.getLeft() + mark.getWidth() / 2f;
        // For a row whose top is 120, with a mark at top 10 and 40 high, the press lands at y 150;
        // if the target row's top is 60, the finger moves to 80.
        float y = row.getTop() + mark.getTop() + mark.getHeight() / 2f;
        float target = list.getChildAt(to).getTop() + mark.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move goes straight to the target row, followed by a release there, 20 ms apart.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, target, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, target, 0));
        DemoLogin.idle();
    }

    public static PopupWindow popup() {
        // Returns the latest popup window the application shadow has seen, so callers must open
        // the popup just before calling this.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the toolbar's button of a menu item, or picks it from the overflow menu. */
    public static void menu(Activity activity, int id) {
        View button = activity.findViewById(id);
        // Items that don't fit the toolbar have no view. The last child of main_menu is then
        // clicked as the overflow button, and the item is picked by id from the popup menu it
        // opened.
        if (button == null) {
            ViewGroup buttons = activity.findViewById(R.id.main_menu);
            buttons.getChildAt(buttons.getChildCount() - 1).performClick();
            DemoLogin.idle();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        } else {
            button.performClick();
        }
        DemoLogin.idle();
    }
}
