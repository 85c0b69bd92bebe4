/*
 * Tests the chart settings screen reached from the chart's ring menu. Rows of its RecyclerView
 * toggle or pick chart options, and each result is read back from ChartsCore's first chart. Row 8
 * leads to the colour settings screen, whose scheme spinner and palette dialog set the chart's
 * colours once done is pressed. The last test counts Publisher events 1003 while toggling rows.
 */
package net.syronix.metatrader5.ui.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.syronix.metatrader5.types.ChartColorInfo;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.settings.ChartColorSettingsFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.ChartsCore;
import net.syronix.stubs.StartApp;
import net.syronix.ui.Publisher;

import unnamed.EventListener;

@RunWith(RobolectricTestRunner.class)
public class ChartSettingsTest extends ChartScreens {
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Scrolling first makes sure the row is bound; findViewHolderForAdapterPosition gives null
        // for a position with no holder.
        list.scrollToPosition(position);
        DemoLogin.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theSettingsSetTheChartAndTheColorsScreenItsScheme() {
        Activity activity = ChartScreens.openChart();
        ChartScreens.ring(activity, R.id.menu_settings);
        assertTrue(DemoLogin.screen(activity) instanceof ChartSettingsFragment);
        ChartsCore.Chart chart = ChartsCore.charts.get(0);

        // Row 1 toggles OHLC on the chart.
        row(activity, 1).performClick();
        DemoLogin.idle();
        assertTrue(chart.ohlc);
        row(activity, 0).performClick();
        DemoLogin.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        DemoLogin.idle();
        assertEquals(2, chart.mode);
        assertTrue(StartApp.texts(row(activity, 0)).contains("Line"));

        row(activity, 8).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof ChartColorSettingsFragment);
        ((Spinner) activity.findViewById(R.id.scheme_type)).setSelection(1);
        DemoLogin.idle();
        // The scheme reaches the chart only after done, which also returns to the settings screen.
        ChartScreens.menu(activity, R.id.menu_done);
        assertEquals(ChartColorInfo.SCHEME_GREEN_ON_BLACK, chart.colors.type);
        assertEquals(0xFF000000, chart.colors.background);
        assertTrue(DemoLogin.screen(activity) instanceof ChartSettingsFragment);
    }

    @Test
    public void aPickedColorMakesTheSchemeCustom() {
        Activity activity = ChartScreens.openChart();
        ChartScreens.ring(activity, R.id.menu_settings);
        row(activity, 8).performClick();
        DemoLogin.idle();
        ListView colors = activity.findViewById(R.id.settings_list);
        // Row 1 of the colours list opens the palette dialog, and the colour picked there becomes
        // the grid colour checked below.
        colors.performItemClick(colors.getChildAt(1), 1, 1);
        DemoLogin.idle();
        View palette = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> red = new ArrayList<>();
        // Palette swatches are found by content description, so the red swatch is the one
        // described as #FF0000.
        palette.findViewsWithText(red, "#FF0000", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        red.get(0).performClick();
        DemoLogin.idle();
        // Changing a single colour switches the scheme spinner to Custom before done is pressed.
        assertTrue(StartApp.texts(activity.findViewById(R.id.scheme_type)).contains("Custom"));
        ChartScreens.menu(activity, R.id.menu_done);
        assertEquals(ChartColorInfo.SCHEME_CUSTOM, ChartsCore.charts.get(0).colors.type);
        assertEquals(0xFFFF0000, ChartsCore.charts.get(0).colors.grid);
    }

    @Test
    public void everyToggleRedrawsTheChart() {
        Activity activity = ChartScreens.openChart();
        ChartScreens.ring(activity, R.id.menu_settings);
        // A one-element array lets the lambda count, since captured locals must be effectively
        // final.
        int[] redraws = {0};
        EventListener listener = (id, arg, object) -> redraws[0]++;
        Publisher.subscribe(1003, listener);
        for (int position = 1; position <= 7; position++) {
            // Row 3 is left out; every other row from 1 to 7 must raise exactly one event 1003.
            if (position == 3)
                continue;
            int before = redraws[0];
            row(activity, position).performClick();
            DemoLogin.idle();
            assertEquals("row " + position, before + 1, redraws[0]);
        }
        // Unsubscribing keeps this counter from running on in later tests.
        Publisher.unsubscribe(1003, listener);
        ChartsCore.Chart chart = ChartsCore.charts.get(0);
        // Each of these rows was clicked once, so the flags show one toggle each from their
        // starting values: trade ends off and the rest end on.
        assertTrue(chart.ohlc && chart.dataWindow && !chart.trade && chart.separator && chart.askLine && chart.lastLine);
    }
}
