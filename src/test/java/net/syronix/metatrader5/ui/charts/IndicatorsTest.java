/*
 * Drives the chart's indicator screens through their views and checks the result in ChartsCore's
 * chart lists, which the screens write to. The first test adds an indicator from the list with one
 * edited parameter. The second puts an indicator straight into ChartsCore, then resets its
 * defaults, adds a level and deletes it through the screens. Both read the indicator's period from
 * its raw data bytes with period, and find list rows by their text with row.
 */
package net.syronix.metatrader5.ui.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.indicators.IndicatorLevelsFragment;
import net.syronix.metatrader5.ui.indicators.IndicatorParamsFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.ChartsCore;
import net.syronix.stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class IndicatorsTest extends ChartScreens {
    /**
     * Reads the int at byte 0 of the indicator's data in the platform's native byte order, so it
     * must match how the data is written; the tests set Period to 21 and read back 21 here.
     */
    private static int period(IndicatorInfo info) {
        return ByteBuffer.wrap(info.data).order(ByteOrder.nativeOrder()).getInt(0);
    }

    /** The row of a list that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Only the list's direct children are searched, so a row must already be laid out to be
        // found; a missing text fails the test with every text the list shows.
        for (int i = 0; i < list.getChildCount(); i++)
            if (StartApp.texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not in " + StartApp.texts(list));
    }

    @Test
    public void anIndicatorAddedWithAnEditedParameterShowsInItsWindow() {
        Activity activity = ChartScreens.openChart();
        ChartScreens.menu(activity, R.id.menu_indicators);
        assertTrue(DemoLogin.screen(activity) instanceof IndicatorsFragment);
        activity.findViewById(R.id.add_indicator).performClick();
        DemoLogin.idle();
        ListView indicators = activity.findViewById(R.id.list);
        // The position is taken from ChartsCore.INDICATORS and then checked against the adapter,
        // so the test fails if the screen's list order ever drifts from that list.
        int rsi = ChartsCore.INDICATORS.indexOf("Relative Strength Index");
        assertEquals("Relative Strength Index", indicators.getAdapter().getItem(rsi));
        indicators.performItemClick(null, rsi, 0);
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof IndicatorParamsFragment);
        ((EditText) row(activity.findViewById(R.id.params_list), "Period").findViewById(R.id.param_value)).setText("21");
        // Done commits the edited parameter and returns to the indicators screen, as the next
        // assertion checks.
        ChartScreens.menu(activity, R.id.menu_done);

        assertTrue(DemoLogin.screen(activity) instanceof IndicatorsFragment);
        // Index 1 is the new indicator window; index 0 is the chart's own window, which the delete
        // test later leaves as the only one.
        assertEquals("Relative Strength Index", ChartsCore.charts.get(0).names.get(1));
        assertEquals(21, period(ChartsCore.charts.get(0).windows.get(1).get(0)));
        ViewGroup windows = activity.findViewById(R.id.chart_windows);
        assertTrue(StartApp.texts(windows).contains("INDICATOR WINDOW 1"));
        assertTrue(StartApp.texts(windows).contains("Relative Strength Index"));
    }

    @Test
    public void anIndicatorsLevelsAndDefaultsAreEditedAndItIsDeleted() {
        Activity activity = ChartScreens.openChart();
        // The indicator is created directly in ChartsCore for window 0's chart rather than through
        // the screens, so only the editing path is exercised.
        ChartsCore.create(0, 0, "Relative Strength Index");
        ChartsCore.add(0);
        IndicatorInfo rsi = ChartsCore.charts.get(0).windows.get(1).get(0);
        // Period is overwritten with 30 so that the reset below has a visible effect: 30 goes back
        // to the default 14.
        ByteBuffer.wrap(rsi.data).order(ByteOrder.nativeOrder()).putInt(0, 30);
        ChartScreens.menu(activity, R.id.menu_indicators);
        ExpandableListView windows = activity.findViewById(R.id.chart_windows);
        // The row is found by text and tapped at flat position 2, which opens that indicator's
        // parameter screen.
        windows.performItemClick(row(windows, "Relative Strength Index"), 2, 0);
        DemoLogin.idle();

        activity.findViewById(R.id.reset).performClick();
        DemoLogin.idle();
        assertTrue(StartApp.texts(row(activity.findViewById(R.id.params_list), "Period")).contains("14"));
        row(activity.findViewById(R.id.params_list), "Level").performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof IndicatorLevelsFragment);
        // The new level is appended as the third child (index 2), since the indicator already has
        // two levels; the check of three levels below depends on that.
        ChartScreens.menu(activity, R.id.menu_add_level);
        ViewGroup levels = activity.findViewById(R.id.levels);
        ((EditText) levels.getChildAt(2).findViewById(R.id.level)).setText("50");
        // Back leaves the levels screen for the parameter screen, and only Done there commits both
        // the reset period and the new level.
        activity.onBackPressed();
        DemoLogin.idle();
        ChartScreens.menu(activity, R.id.menu_done);
        // The indicator is read again from ChartsCore after Done instead of reusing the earlier
        // reference.
        rsi = ChartsCore.charts.get(0).windows.get(1).get(0);
        assertEquals(14, period(rsi));
        assertEquals(3, rsi.levels.size());
        assertEquals(50, rsi.levels.get(2).level, 0);

        windows = activity.findViewById(R.id.chart_windows);
        row(windows, "Relative Strength Index").performLongClick();
        windows.performItemClick(row(windows, "Relative Strength Index"), 2, 0);
        activity.findViewById(R.id.button_delete).performClick();
        DemoLogin.idle();
        // Deleting the only indicator of window 1 also removes that window, so just the chart's
        // own window is left.
        assertEquals(1, ChartsCore.charts.get(0).windows.size());
        assertTrue(!StartApp.texts(activity.findViewById(R.id.chart_windows)).contains("Relative Strength Index"));
    }
}
