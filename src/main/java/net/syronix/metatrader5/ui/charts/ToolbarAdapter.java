/*
 * Supplies a list with one text row per ToolbarAction, where a row's position is the constant's
 * ordinal. Titles come from string resources and the chart_line_types array. Only the
 * PERIODS_AND_SYMBOLS row depends on state: the symbolsShown flag, which switchMode flips before
 * asking the list to redraw.
 */
package net.syronix.metatrader5.ui.charts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.syronix.metatrader5np.R;

/**
 * The fullscreen chart's side toolbar, one row per action. The row that switches the dropdown list
 * names the list it switches to: symbols while the periods are shown, periods after switchMode.
 */
class ToolbarAdapter extends BaseAdapter {
    /**
     * Declaration order is the row order. getItem and getView map a position to the constant with
     * that ordinal, so reordering the constants reorders the rows.
     */
    enum ToolbarAction {
        NEW_ORDER, CHART_OBJECTS, SHOW_CROSS, ADD_INDICATOR, CHART_CANDLESTICKS, CHART_BARS, CHART_LINE,
        PERIODS_AND_SYMBOLS, SETTINGS;

        static ToolbarAction fromPosition(int position) {
            // A position outside 0..8 throws ArrayIndexOutOfBoundsException. getCount keeps list
            // positions inside that range.
            return values()[position];
        }
    }

    private final Activity activity;
    private boolean symbolsShown;

    ToolbarAdapter(Activity activity) {
        this.activity = activity;
    }

    void switchMode() {
        // The flag starts false, so the first call makes the row read period and the next call
        // makes it read symbol again.
        symbolsShown = !symbolsShown;
        notifyDataSetChanged();
    }

    private String getTitle(ToolbarAction action) {
        // Bars use index 0, candlesticks index 1 and line index 2, so the array's order, not the
        // enum's, decides these three titles.
        final String[] types = activity.getResources().getStringArray(R.array.chart_line_types);
        switch (action) {
            case NEW_ORDER:
                return activity.getString(R.string.new_order);
            case CHART_OBJECTS:
                return activity.getString(R.string.objects_title);
            case SHOW_CROSS:
                return activity.getString(R.string.cross);
            case ADD_INDICATOR:
                return activity.getString(R.string.indicators);
            case CHART_CANDLESTICKS:
                return types[1];
            case CHART_BARS:
                return types[0];
            case CHART_LINE:
                return types[2];
            case PERIODS_AND_SYMBOLS:
                return activity.getString(symbolsShown ? R.string.period : R.string.symbol);
            default:
                return activity.getString(R.string.menu_settings);
        }
    }

    @Override
    public int getCount() {
        return ToolbarAction.values().length;
    }

    @Override
    public Object getItem(int position) {
        return ToolbarAction.fromPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row already has the record_text layout, so only its text is reset.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.record_text, parent, false);
        ((TextView) view.findViewById(R.id.content)).setText(getTitle(ToolbarAction.fromPosition(position)));
        return view;
    }
}
