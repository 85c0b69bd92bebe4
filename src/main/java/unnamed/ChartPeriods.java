/*
 * Holds the period codes and adapts the chart's nine periods to a list, in which each item and
 * each id is a code and each row shows that code's formatted label.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.syronix.metatrader5np.R;

/**
 * The chart periods: the codes of every period an indicator or object can show on, and a list
 * adapter over the periods a chart offers (items are the Integer codes). Minutes are their count,
 * hours 0x4000 + hours, weeks 0x8000 + 1, months 0xC000 + 1.
 */
public class ChartPeriods extends BaseAdapter {
    /**
     * By the encoding above, 16385 is 0x4000 + 1, one hour, and 16408 is 0x4000 + 24; defaults
     * refers to this same array, so writing to one changes both.
     */
    public static final int[] PERIODS = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 16385, 16386, 16387, 16388, 16390,
            16392, 16396, 16408, 32769, 49153};
    /** An indicator shows on every period unless told otherwise. */
    public static final int[] defaults = PERIODS;
    private static final int[] CHART_PERIODS = {1, 5, 15, 30, 16385, 16388, 16408, 32769, 49153};

    private final Activity activity;

    public ChartPeriods(Activity activity) {
        this.activity = activity;
    }

    public static int[] getPeriods() {
        // A copy, so callers cannot change the adapter's rows.
        return CHART_PERIODS.clone();
    }

    @Override
    public int getCount() {
        return CHART_PERIODS.length;
    }

    @Override
    public Object getItem(int position) {
        return CHART_PERIODS[position];
    }

    @Override
    public long getItemId(int position) {
        // The code doubles as the row id, since no code repeats.
        return CHART_PERIODS[position];
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; only its text is set.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.record_text, parent, false);
        ((TextView) view.findViewById(R.id.content)).setText(PeriodFormatter.format(CHART_PERIODS[position]));
        return view;
    }
}
