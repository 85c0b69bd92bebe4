/*
 * Tests the chart tab end to end. The toolbar title tracks the selected chart's symbol and period,
 * pickers and the ring menu change ChartsCore's charts, and the windows popup adds, reorders,
 * removes and lays out chart windows. chartIds ties ChartsCore's list to the ChartView children of
 * the chart container, so every windows check also proves the two agree in order. One test builds
 * a ChartsMdiGroup directly to check the table layout's geometry, and another turns on tablet mode
 * around a wide landscape configuration.
 */
package net.syronix.metatrader5.ui.charts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.trade.OrderFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.ChartsCore;
import net.syronix.stubs.StartApp;
import net.syronix.tools.Settings;

import unnamed.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class ChartsFragmentTest extends ChartScreens {
    @Test
    public void theChartTabShowsTheChartAndItsPickersSetSymbolPeriodCrosshairAndType() {
        Activity activity = ChartScreens.openChart();
        assertTrue(DemoLogin.screen(activity) instanceof ChartsFragment);
        // The title reads "symbol, period"; the chart starts on EURUSD and H1.
        assertTrue(StartApp.texts(activity.findViewById(R.id.tool_bar)).contains("EURUSD, H1"));

        ChartScreens.menu(activity, R.id.chart_symbol);
        ListView symbols = (ListView) ChartScreens.popup().getContentView();
        // The symbol list is the popup window's content view itself; item 1 is GBPUSD, passed with
        // the adapter's own id.
        symbols.performItemClick(null, 1, symbols.getAdapter().getItemId(1));
        DemoLogin.idle();
        ChartScreens.ring(activity, R.id.submenu_period_m15);
        ChartScreens.menu(activity, R.id.menu_cross);
        ChartsCore.Chart chart = ChartsCore.charts.get(0);
        assertEquals("GBPUSD", chart.symbol);
        // M15 is stored as period 15 and the crosshair item sets cursor 1; the title follows both
        // changes.
        assertEquals(15, chart.period);
        assertEquals(1, chart.cursor);
        assertTrue(StartApp.texts(activity.findViewById(R.id.tool_bar)).contains("GBPUSD, M15"));

        // in landscape the chart is fullscreen: a tap shows its side toolbar, which sets the chart type
        ChartScreens.menu(activity, R.id.menu_cross);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Both the resources and the activity are told of the change without recreating the
        // activity, so the same chart state carries over.
        activity.getResources().updateConfiguration(landscape, activity.getResources().getDisplayMetrics());
        activity.onConfigurationChanged(landscape);
        DemoLogin.idle();
        ChartScreens.tap(activity.findViewById(R.id.chart_surface), 100, 100);
        ListView toolbar = activity.findViewById(R.id.toolbar_list);
        assertTrue(toolbar.isShown());
        // The toolbar's rows follow ToolbarAction's order, so CHART_LINE's ordinal is its
        // position; it sets mode 2, the same line mode the settings dialog sets.
        toolbar.performItemClick(null, ToolbarAdapter.ToolbarAction.CHART_LINE.ordinal(), 0);
        assertEquals(2, chart.mode);
        assertEquals(0, chart.cursor);
    }

    @Test
    public void aNewOrderFromTheChartIsForItsSymbol() {
        Activity activity = ChartScreens.openChart();
        // The symbol is changed in ChartsCore only, not through the picker, and the order screen
        // still shows it.
        ChartsCore.charts.get(0).symbol = "XAUUSD";
        ChartScreens.menu(activity, R.id.menu_new_order);
        assertTrue(DemoLogin.screen(activity) instanceof OrderFragment);
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains("XAUUSD"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void theWideLayoutsRightPaneStartsAtTheChart() {
        // Tablet mode is a global flag, reset in finally so that a failing assertion does not
        // leave later tests in the wide layout.
        DeviceUtils.setTabletMode(true);
        try {
            Activity activity = DemoLogin.start();
            // The right pane's child fragment manager holds the screen it shows as its primary
            // navigation fragment.
            Fragment right = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_right);
            assertTrue(right.getChildFragmentManager().getPrimaryNavigationFragment() instanceof ChartsFragment);
        } finally {
            DeviceUtils.setTabletMode(false);
        }
    }

    @Test
    public void theWindowsPopupAddsReordersRemovesAndLaysOutTheChartWindows() {
        Activity activity = ChartScreens.openChart();
        ChartScreens.menu(activity, R.id.chart_windows);
        ListView rows = ChartScreens.popup().getContentView().findViewById(R.id.layouts);
        // Row 1 of the popup list adds a chart window, giving charts 0 and 1; from row 2 on, the
        // rows are the windows in order.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        DemoLogin.idle();
        assertArrayEquals(new int[] {0, 1}, chartIds(activity));

        ChartScreens.menu(activity, R.id.chart_windows);
        // Dragging row 3 (chart 1) onto row 2 (chart 0) swaps them, so the order becomes 1, then
        // 0.
        ChartScreens.drag(ChartScreens.popup().getContentView().findViewById(R.id.layouts), 3, 2);
        assertArrayEquals(new int[] {1, 0}, chartIds(activity));

        ChartScreens.menu(activity, R.id.chart_windows);
        rows = ChartScreens.popup().getContentView().findViewById(R.id.layouts);
        // Row 5 stores layout 1 in the Chart.MDI.Layout setting.
        rows.performItemClick(rows.getChildAt(5), 5, 0);
        DemoLogin.idle();
        assertEquals(1, Settings.getInt("Chart.MDI.Layout", 0));

        ChartScreens.menu(activity, R.id.chart_windows);
        View popup = ChartScreens.popup().getContentView();
        rows = popup.findViewById(R.id.layouts);
        // Row 2 is now chart 1, the first window; ticking it and removing it leaves only chart 0.
        rows.getChildAt(2).findViewById(R.id.delete_checkbox).performClick();
        popup.findViewById(R.id.button_remove).performClick();
        DemoLogin.idle();
        assertArrayEquals(new int[] {0}, chartIds(activity));
    }

    @Test
    public void theTitleFollowsTheWindowSelectedByANewWindowATapOrARemoval() {
        Activity activity = ChartScreens.openChart();
        ChartScreens.ring(activity, R.id.submenu_period_m5);
        ChartScreens.menu(activity, R.id.chart_windows);
        ListView rows = ChartScreens.popup().getContentView().findViewById(R.id.layouts);
        // The new window becomes the selected one, so the title shows H1 even though the first
        // chart was set to M5.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        DemoLogin.idle();
        assertTrue(StartApp.texts(activity.findViewById(R.id.tool_bar)).contains("EURUSD, H1"));

        ChartsMdiGroup group = activity.findViewById(R.id.chart_container);
        // A tap at (10, 10) on the first window's surface selects that window, and the title shows
        // its M5.
        ChartScreens.tap(group.getChildAt(0).findViewById(R.id.chart_surface), 10, 10);
        assertTrue(StartApp.texts(activity.findViewById(R.id.tool_bar)).contains("EURUSD, M5"));

        ChartScreens.menu(activity, R.id.chart_windows);
        View popup = ChartScreens.popup().getContentView();
        ((ListView) popup.findViewById(R.id.layouts)).getChildAt(2).findViewById(R.id.delete_checkbox).performClick();
        popup.findViewById(R.id.button_remove).performClick();
        DemoLogin.idle();
        assertTrue(StartApp.texts(activity.findViewById(R.id.tool_bar)).contains("EURUSD, H1"));
    }

    @Test
    public void removingEveryWindowKeepsThemAll() {
        Activity activity = ChartScreens.openChart();
        ChartScreens.menu(activity, R.id.chart_windows);
        ListView rows = ChartScreens.popup().getContentView().findViewById(R.id.layouts);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        DemoLogin.idle();

        ChartScreens.menu(activity, R.id.chart_windows);
        View popup = ChartScreens.popup().getContentView();
        rows = popup.findViewById(R.id.layouts);
        rows.getChildAt(2).findViewById(R.id.delete_checkbox).performClick();
        // With both windows ticked, the removal is not carried out and both charts stay.
        rows.getChildAt(3).findViewById(R.id.delete_checkbox).performClick();
        popup.findViewById(R.id.button_remove).performClick();
        DemoLogin.idle();
        assertArrayEquals(new int[] {0, 1}, chartIds(activity));
    }

    @Test
    public void theTableLayoutPlacesThreeWindowsInsideTheGroup() {
        Activity activity = ChartScreens.openChart();
        // Two more charts on top of the one from openChart make three, which the new group shows
        // as three children.
        ChartsCore.alloc(false);
        ChartsCore.alloc(false);
        ChartsMdiGroup group = new ChartsMdiGroup(activity, null);
        // Mode 2 is the table layout this test checks.
        group.setChartLayoutMode(2);
        group.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The group is laid out at an offset of (100, 50), but child bounds are relative to the
        // group, so they must fall within 0..640 by 0..400.
        group.layout(100, 50, 740, 450);
        assertEquals(3, group.getChildCount());
        for (int i = 0; i < 3; i++) {
            View window = group.getChildAt(i);
            assertTrue(window.getLeft() >= 0 && window.getRight() <= 640 && window.getTop() >= 0 && window.getBottom() <= 400);
        }
        // the first window takes the left half, the other two share the right half
        assertTrue(group.getChildAt(0).getRight() <= 320 && group.getChildAt(1).getLeft() >= 320);
        assertTrue(group.getChildAt(1).getBottom() <= 200 && group.getChildAt(2).getTop() >= 200);
    }

    /** The charts the stand-in holds, and the same in the chart windows shown. */
    private static int[] chartIds(Activity activity) {
        ChartsMdiGroup group = activity.findViewById(R.id.chart_container);
        // Children are read in child order and mapped to their chart ids.
        int[] shown = new int[group.getChildCount()];
        for (int i = 0; i < shown.length; i++)
            shown[i] = ((ChartView) group.getChildAt(i)).getChartId();
        int[] held = new int[ChartsCore.charts.size()];
        for (int i = 0; i < held.length; i++)
            held[i] = ChartsCore.charts.get(i).id;
        // The charts held and the windows shown must match one to one and in the same order.
        assertArrayEquals(held, shown);
        return shown;
    }
}
