/*
 * Backs a list of indicator settings split into sections: a parameters section, a styles section
 * with one line row per graph, an optional levels row, and a time-frames row, each under its own
 * header. Row kinds, labels and values come from an IndicatorParamsSource, while the edited state
 * lives in the shared IndicatorInfo. getView records each row's editing widget in rowViews by
 * position. updateViews uses those widgets to reload values from the model, and saveValues reads
 * them back into it. Color, width, level and time-frame edits go into the IndicatorInfo straight
 * away through dialogs and click listeners, and then refresh the list. A row is seen by
 * updateViews or saveValues only once getView has stored its widget.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5.ui.indicators.view.LineStyleView;
import net.syronix.metatrader5np.R;

/**
 * Row layout, worked for 3 parameters, 2 graphs and levels present: the parameter header is at 0
 * and parameters at 1–3, the styles header at 4 and plots at 5–6, the levels header at 7 and the
 * levels button at 8, the time-frames header at 9 and the periods row at 10. That gives getCount
 * 4+3+2+2=11.
 */
public class IndicatorParamsAdapter extends BaseAdapter {
    /**
     * View type ids; getViewTypeCount returns 11, so these ids and every value from
     * paramsSource.getType must stay within 0..10.
     */
    private static final int VIEWTYPE_HEADER = 0;
    private static final int VIEWTYPE_INT = 1;
    private static final int VIEWTYPE_SIGNED = 2;
    private static final int VIEWTYPE_PLOT = 3;
    private static final int VIEWTYPE_APPLY = 4;
    private static final int VIEWTYPE_SPIN = 5;
    private static final int VIEWTYPE_DOUBLE = 6;
    private static final int VIEWTYPE_CHECK = 7;
    private static final int VIEWTYPE_COLOR = 8;
    private static final int VIEWTYPE_OBJECTS = 9;
    private static final int VIEWTYPE_PERIODS = 10;

    /**
     * Price sources stored in info.apply; the last two are offered only when the indicator allows
     * calculating from another indicator.
     */
    private static final int PRICE_CLOSE = 1;
    private static final int PRICE_OPEN = 2;
    private static final int PRICE_HIGH = 3;
    private static final int PRICE_LOW = 4;
    private static final int PRICE_MEDIAN = 5;
    private static final int PRICE_TYPICAL = 6;
    private static final int PRICE_WEIGHTED = 7;
    private static final int PRICE_CALC_PREVIOUS = 8;
    private static final int PRICE_CALC_BASE = 9;

    private final IndicatorInfo info;
    private final IndicatorParamsSource paramsSource;
    /**
     * Built once in the constructor and used as the lookup table for info.apply in
     * findSelectedApply and saveValues; each apply row gets its own adapter made by the same
     * method.
     */
    private final BaseAdapter applyAdapter;
    private final LayoutInflater inflater;
    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Widget per list row, indexed by row position: an EditText, Spinner, CheckBox, LineStyleView
     * or TextView, or a two-element array {Spinner, LineStyleView} for plot rows; null for headers
     * and rows not yet bound.
     */
    private final ArrayList<Object>rowViews = new ArrayList<>();
    /**
     * Receives the whole IndicatorInfo when the levels row is clicked.
     */
    private ParamsChangeListener listener;
    /**
     * One flag per entry of ChartPeriods.PERIODS, in the same order. This array is what the
     * multi-choice dialog shows and edits.
     */
    private boolean[] selectedPeriods = new boolean[ChartPeriods.PERIODS.length];
    /**
     * Gets the period values after OK in the time-frames dialog and on every updateViews pass over
     * the periods row.
     */
    private Callback2<int[]> periodsListener;

    /**
     * Spinner entry for the apply row; apply is the price-source value and toString gives the
     * title, so the entry displays as its title.
     */
    public static class ApplyItem {
        public final int apply;
        public final String title;

        private ApplyItem(int apply, String title) {
            this.apply = apply;
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Row supplier. Value methods take the parameter index (row minus the one header), and plot
     * rows pass the plot index to getGraph, setGraph and getLabel.
     */
    public interface IndicatorParamsSource {
        boolean hasLevels();

        int getGraphCount(IndicatorInfo indicatorInfo);

        int getCount();

        int getType(int position);

        int getSelection(int position, IndicatorInfo indicatorInfo);

        int getTitleId(int position);

        String getLabel(Context context, int index);

        String getValueText(int position, IndicatorInfo indicatorInfo);

        IndicatorInfo.GraphInfo getGraph(int position, IndicatorInfo indicatorInfo);

        int getCheckValue(int position, IndicatorInfo indicatorInfo);

        void setGraph(int position, IndicatorInfo indicatorInfo, IndicatorInfo.GraphInfo plot);

        MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int index);

        void setValue(int position, Object value, IndicatorInfo indicatorInfo);
    }

    public interface ParamsChangeListener {
        void onLevelsRequested(IndicatorInfo info);
    }

    /**
     * createApplySpinner reads info's calculate-from flags, and initSelectedPeriods reads
     * info.periods, so both need info as given here.
     */
    public IndicatorParamsAdapter(Context context, IndicatorInfo info, IndicatorParamsSource paramsSource, FragmentManager fragmentManager) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.info = info;
        this.paramsSource = paramsSource;
        this.applyAdapter = createApplySpinner(context, info);
        this.fragmentManager = fragmentManager;

        initSelectedPeriods();
    }

    /**
     * The clicked view is unused; the TextView is passed on so the dialog can rewrite its summary
     * on OK.
     */
    private void onTimeFramesClicked(TextView value, View view) {
        showTimeFramesDialog(value);
    }

    /**
     * Keeps the width the dialog was opened with and takes only the new color.
     */
    private void applyWidthColorAndClose(int row, int width, ColorPickerDialog dialog, int color) {
        applyWidth(row, width, color);
        dialog.dismiss();
    }

    private void applyColorAndClose(int row, ColorPickerDialog dialog, int color) {
        applyColor(row, color);
        dialog.dismiss();
    }

    /**
     * Clicking the levels row hands editing over to the ParamsChangeListener.
     */
    private void onLevelsClicked(View view) {
        notifyListener();
    }

    /**
     * The index guard keeps a dialog callback from writing past the flag array.
     */
    private void setPeriodChecked(DialogInterface dialog, int i, boolean checked) {
        if (i < selectedPeriods.length) {
            selectedPeriods[i] = checked;
        }
    }

    /**
     * Only OK turns the flags into info.periods. Closing the dialog any other way leaves ticks in
     * selectedPeriods but leaves info.periods untouched.
     */
    private void onPeriodsConfirmed(TextView value, DialogInterface dialog, int i) {
        info.periods = getSelectedPeriods();
        value.setText(getPeriodsText());

        if (periodsListener != null) {
            periodsListener.onResult(info.periods);
        }
    }

    /**
     * info.periods holds period values, not indexes, so each value is matched against
     * ChartPeriods.PERIODS. Values not in that list are ignored.
     */
    private void initSelectedPeriods() {
        // Clearing first means flags from an earlier pass do not survive when info.periods has
        // changed.
        Arrays.fill(selectedPeriods, false);
        // if no periods selected then all selected
        if (info.periods == null || info.periods.length <= 0) {
            Arrays.fill(selectedPeriods, true);
            return;
        }
        // For example, if info.periods holds just the value at PERIODS[1], only selectedPeriods[1]
        // ends up true.
        for (int i = 0; i < info.periods.length; i++) {
            for (int j = 0; j < ChartPeriods.PERIODS.length; j++) {
                if (ChartPeriods.PERIODS[j] == info.periods[i]) {
                    if (i < selectedPeriods.length) {
                        selectedPeriods[j] = true;
                    }
                }
            }
        }
    }

    /**
     * Replaces both the flag array and info.periods with the full list. info.periods gets its own
     * copy of ChartPeriods.PERIODS.
     */
    private void selectAllPeriods() {
        selectedPeriods = new boolean[ChartPeriods.PERIODS.length];
        Arrays.fill(selectedPeriods, true);
        info.periods = new int[ChartPeriods.PERIODS.length];
        System.arraycopy(ChartPeriods.PERIODS, 0, info.periods, 0, info.periods.length);
    }

    /**
     * Dialog labels come from TimeFrameFormatter in PERIODS order, so item i matches flag i.
     */
    private void showTimeFramesDialog(TextView value) {
        if (context == null) {
            return;
        }
        int count = ChartPeriods.PERIODS.length;
        CharSequence[] items = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            items[i] = TimeFrameFormatter.formatPeriod(ChartPeriods.PERIODS[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The flag array itself is handed to the dialog as the initial checked state; there is no
        // negative button.
        builder.setTitle(R.string.time_frames_title)
                .setMultiChoiceItems(items, selectedPeriods, (dialog, ii, checked) ->
                        setPeriodChecked(dialog, ii, checked))
                .setPositiveButton(R.string.ok, (dialog, id) ->
                        onPeriodsConfirmed(value, dialog, id));

        Dialog alert = builder.create();
        if (alert != null) {
            alert.show();
        }
    }

    /**
     * Row 0 is always a header under the layout in getItemViewType, so it is ignored here.
     */
    private void applyColor(int row, int color) {
        if (row == 0) {
            return;
        }
        // The graph is looked up with the row position itself, the same index that showColorPicker
        // passes.
        IndicatorInfo.GraphInfo graph = paramsSource.getGraph(row, info);
        graph.colors[0] = color;
        paramsSource.setGraph(row, info, graph);

        // Only a row whose stored widget is a LineStyleView gets its swatch updated here; the
        // model change happens either way.
        Object view = rowViews.get(row);
        if (view instanceof LineStyleView) {
            ((LineStyleView) view).setColor(color);
        }
        notifyDataSetInvalidated();
    }

    /**
     * Yields seven fixed price sources plus up to two optional ones. With both flags set there are
     * 9 entries at positions 0–8, and with only canCalculateFromPrevious there are 8.
     */
    public static MetaTraderSpinner.ItemAdapter createApplySpinner(Context context, IndicatorInfo info) {
        MetaTraderSpinner.ItemAdapter adapter = new MetaTraderSpinner.ItemAdapter<>(context, R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.add(new ApplyItem(PRICE_CLOSE, context.getString(R.string.apply_close)));
        adapter.add(new ApplyItem(PRICE_OPEN, context.getString(R.string.apply_open)));
        adapter.add(new ApplyItem(PRICE_HIGH, context.getString(R.string.apply_high)));
        adapter.add(new ApplyItem(PRICE_LOW, context.getString(R.string.apply_low)));
        adapter.add(new ApplyItem(PRICE_MEDIAN, context.getString(R.string.apply_median_price)));
        adapter.add(new ApplyItem(PRICE_TYPICAL, context.getString(R.string.apply_typical_price)));
        adapter.add(new ApplyItem(PRICE_WEIGHTED, context.getString(R.string.apply_weighted_close)));
        if (info.canCalculateFromPrevious) {
            adapter.add(new ApplyItem(PRICE_CALC_PREVIOUS, context.getString(R.string.apply_prev_indicator)));
        }
        if (info.canCalculateFromBase) {
            adapter.add(new ApplyItem(PRICE_CALC_BASE, context.getString(R.string.apply_first_indicator)));
        }
        return adapter;
    }

    /**
     * Four entries; spinner position p stands for a line width of p+1, so widths run 1–4.
     */
    public static MetaTraderSpinner.ItemAdapter<?> createWidthSpinner(Context context) {
        MetaTraderSpinner.ItemAdapter adapter = new MetaTraderSpinner.ItemAdapter<>(context, R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.add(context.getString(R.string.pixel_1));
        adapter.add(context.getString(R.string.pixel_2));
        adapter.add(context.getString(R.string.pixel_3));
        adapter.add(context.getString(R.string.pixel_4));
        return adapter;
    }

    /**
     * Does nothing when the source has no graph for this row.
     */
    private void showColorPicker(int row) {
        IndicatorInfo.GraphInfo graph = paramsSource.getGraph(row, info);
        if (graph != null) {
            showColorDialog(row, graph.colors[0]);
        }
    }

    /**
     * Converts the row to a plot index; with 3 parameters (4 parameter rows), row 5 gives plot 0.
     * Only the color dialog opens, and it keeps the current width.
     */
    private void showWidthPicker(int row) {
        int param = row - 1 - getParamsRowCount();
        IndicatorInfo.GraphInfo graph = paramsSource.getGraph(param, info);
        if (graph != null) {
            showWidthColorDialog(row, graph.width, graph.colors[0]);
        }
    }

    /**
     * Spinner width changes keep the plot's current first color.
     */
    private void applyWidthSelection(int row, int width) {
        int param = row - 1 - getParamsRowCount();
        applyWidth(row, width, paramsSource.getGraph(param, info).colors[0]);
    }

    /**
     * When info.apply matches no entry, falls back to the first entry (PRICE_CLOSE) and writes
     * that back into info.apply. This method must be reached with a non-empty adapter.
     */
    private ApplyItem findSelectedApply() {
        for (int i = 0; i < applyAdapter.getCount(); i++) {
            ApplyItem item = (ApplyItem) applyAdapter.getItem(i);
            if (item.apply == info.apply) {
                return item;
            }
        }

        // first item by default
        ApplyItem item = (ApplyItem) applyAdapter.getItem(0);
        info.apply = item.apply;
        return item;
    }

    /**
     * Two rows, a header and the levels button, appear only when the source has levels.
     */
    private int getObjectsRowCount() {
        if (paramsSource.hasLevels()) {
            return 2;
        }
        return 0;
    }

    /**
     * At least 1 even with zero graphs, so the styles header always appears.
     */
    private int getLevelsRowCount() {
        int count = paramsSource.getGraphCount(info);
        // +1 for header
        return count + 1;
    }

    /**
     * Returns "all" for null, empty, or a full list. Otherwise it joins the formatted periods with
     * ", ", e.g. two periods become "A, B".
     */
    private String getPeriodsText() {
        if (info.periods == null) {
            return context.getString(R.string.all);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < info.periods.length; i++) {
            String tfName = TimeFrameFormatter.formatPeriod(info.periods[i]);
            sb.append((sb.length() > 0) ? (", " + tfName) : tfName);
        }

        if (sb.length() == 0 || info.periods.length == ChartPeriods.PERIODS.length) {
            return context.getString(R.string.all);
        }
        return sb.toString();
    }

    /**
     * The header row exists only when there are parameters: 3 parameters give 4 rows, and 0
     * parameters give 0.
     */
    private int getParamsRowCount() {
        int rowCount = paramsSource.getCount();
        return rowCount > 0 ? rowCount + 1 : rowCount;
    }

    /**
     * Returns the adapter position whose ApplyItem.apply equals info.apply, or -1 if none does. It
     * assumes every item is an ApplyItem.
     */
    public static int findApplyPosition(BaseAdapter adapter, IndicatorInfo info) {
        for (int i = 0; i < adapter.getCount(); i++) {
            ApplyItem item = (ApplyItem) adapter.getItem(i);
            if (item.apply == info.apply) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the checked periods in ChartPeriods.PERIODS order, not in the order they were ticked.
     */
    private int[] getSelectedPeriods() {
        // For example, flags true at 0 and 2 yield {PERIODS[0], PERIODS[2]}.
        int selections = 0;
        for (boolean enabled : selectedPeriods) {
            if (enabled) {
                selections++;
            }
        }
        // This also rewrites selectedPeriods, so the dialog shows everything ticked next time.
        if (selections == 0) {
            // at least one period should be selected, select all if nothing was selected
            Arrays.fill(selectedPeriods, true);
            selections = ChartPeriods.PERIODS.length;
        }
        int[] result = new int[selections];

        int addedCount = 0;
        for (int i = 0; i < selectedPeriods.length; i++) {
            if (selectedPeriods[i]) {
                result[addedCount] = ChartPeriods.PERIODS[i];
                addedCount++;
            }
        }
        return result;
    }

    /**
     * The time-frames header and the periods row.
     */
    private int getFooterRowCount() {
        return 2;
    }

    /**
     * The listener is attached after show; a chosen color goes through applyColor and then the
     * dialog closes.
     */
    public void showColorDialog(int row, int color) {
        ColorPickerDialog dlg = new ColorPickerDialog();
        dlg.setColor(color);
        dlg.show(fragmentManager, "");
        dlg.setOnColorSelectedListener(newColor -> applyColorAndClose(row, dlg, newColor));
    }

    /**
     * The chosen color goes through applyWidth with the lineWidth captured here.
     */
    public void showWidthColorDialog(int row, int lineWidth, int color) {
        ColorPickerDialog dlg = new ColorPickerDialog();
        dlg.setColor(color);
        dlg.show(fragmentManager, "");
        dlg.setOnColorSelectedListener(newColor -> applyWidthColorAndClose(row, lineWidth, dlg, newColor));
    }

    /**
     * Refills the stored widgets from info and paramsSource. A widget of unexpected class in a
     * value row ends the whole pass, not just that row.
     */
    public void updateViews() {
        for (int position = 0; position < rowViews.size(); position++) {
            int type = getItemViewType(position);
            Object view = rowViews.get(position);
            if (view == null) {
                continue;
            }
            switch (type) {
                case VIEWTYPE_DOUBLE:
                    if (!(view instanceof EditText)) {
                        return;
                    }
                    ((EditText) view).setText(paramsSource.getValueText(position - 1, info));
                    break;
                case VIEWTYPE_INT:
                case VIEWTYPE_SIGNED:
                    if (!(view instanceof EditText)) {
                        return;
                    }
                    ((EditText) view).setText(paramsSource.getValueText(position - 1, info));
                    break;
                case VIEWTYPE_SPIN:
                    if (!(view instanceof Spinner)) {
                        return;
                    }
                    ((Spinner) view).setSelection(paramsSource.getSelection(position - 1, info));
                    break;
                case VIEWTYPE_APPLY: {
                    if (!(view instanceof Spinner)) {
                        return;
                    }
                    Spinner apply = (Spinner) view;
                    int index = findApplyPosition((BaseAdapter) apply.getAdapter(), info);
                    apply.setSelection(index);
                    break;
                }
                case VIEWTYPE_CHECK:
                    if (!(view instanceof CheckBox)) {
                        return;
                    }
                    ((CheckBox) view).setChecked(paramsSource.getCheckValue(position - 1, info) != 0);
                    break;
                case VIEWTYPE_PLOT: {
                    if (!(view instanceof Object[])) {
                        return;
                    }
                    Object[] plot = (Object[]) view;
                    if (!(plot[0] instanceof Spinner)) {
                        return;
                    }
                    if (!(plot[1] instanceof LineStyleView)) {
                        return;
                    }
                    Spinner width = (Spinner) plot[0];
                    LineStyleView line = (LineStyleView) plot[1];
                    // Same row-to-plot mapping as showWidthPicker; the spinner gets width-1
                    // because position 0 stands for width 1.
                    int pi = position - 1 - getParamsRowCount();
                    IndicatorInfo.GraphInfo graph = paramsSource.getGraph(pi, info);
                    if (graph != null) {
                        width.setSelection(graph.width - 1);
                        line.setColor(graph.colors[0]);
                    }
                    break;
                }
                case VIEWTYPE_COLOR: {
                    if (view instanceof LineStyleView) {
                        LineStyleView line = (LineStyleView) view;
                        // Color rows pass the raw row position to getGraph, matching getView and
                        // saveValues for this type.
                        IndicatorInfo.GraphInfo graph = paramsSource.getGraph(position, info);
                        if (graph != null) {
                            line.setColor(graph.colors[0]);
                        }
                    }
                    break;
                }
                // Refreshes the levels summary with the raw double text, whereas getView formats
                // each level with formatDouble.
                case VIEWTYPE_OBJECTS:
                    if (view instanceof TextView) {
                        TextView levels = (TextView) view;
                        if (info.levels == null) {
                            break;
                        }

                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < info.levels.size(); i++) {
                            IndicatorInfo.LevelInfo level = info.levels.get(i);
                            if (level == null) {
                                continue;
                            }
                            if (i > 0) {
                                builder.append(", ");
                            }
                            builder.append(level.level);
                        }
                        levels.setText(builder.toString());
                    }
                    break;
                // Rebuilds the flags from info.periods, replacing any unconfirmed dialog ticks,
                // and reports the periods to periodsListener on each pass.
                case VIEWTYPE_PERIODS:
                    initSelectedPeriods();
                    if (periodsListener != null) {
                        periodsListener.onResult(getSelectedPeriods());
                    }
                    if (view instanceof TextView) {
                        ((TextView) view).setText(getPeriodsText());
                    }
                    break;
            }
        }
    }

    public void setListener(ParamsChangeListener listener) {
        this.listener = listener;
    }

    public void setPeriodsListener(Callback2<int[]> listener) {
        this.periodsListener = listener;
    }

    /**
     * Called when the levels row is clicked; a missing listener makes it a no-op.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onLevelsRequested(info);
        }
    }

    /**
     * The third argument is written into colors[0] as the color itself. Example: with 4 parameter
     * rows, row 6 maps to plot index 6-(1+4)=1. The model is updated before the widget checks, so
     * it changes even if the row has no stored two-element array.
     */
    public void applyWidth(int row, int width, int colorIndex) {
        if (row == 0) {
            return;
        }
        Object view = rowViews.get(row);
        int headersHeight = 1;
        int plotIndex = row - (headersHeight + getParamsRowCount());
        IndicatorInfo.GraphInfo graph = paramsSource.getGraph(plotIndex, info);
        graph.width = width;
        graph.colors[0] = colorIndex;
        paramsSource.setGraph(plotIndex, info, graph);
        if (!(view instanceof Object[])) {
            return;
        }
        Object[] plot = (Object[]) view;
        if (plot.length != 2) {
            return;
        }
        if (!(plot[0] instanceof Spinner)) {
            return;
        }
        if (!(plot[1] instanceof LineStyleView)) {
            return;
        }

        Spinner w = (Spinner) plot[0];
        LineStyleView l = (LineStyleView) plot[1];
        // The spinner position for width w is w-1; calling notifyDataSetInvalidated makes the list
        // rebind its rows.
        w.setSelection(width - 1);
        l.setColor(graph.colors[0]);
        notifyDataSetInvalidated();
    }

    /**
     * Must agree with getItemViewType section by section, or positions past the sum would fall
     * through to PERIODS.
     */
    @Override
    public int getCount() {
        int count = 0;
        // header and params
        count += getParamsRowCount();

        // header and levels
        count += getLevelsRowCount();

        count += getObjectsRowCount();

        // header
        count += getFooterRowCount();
        return count;
    }

    /**
     * Rows are not backed by item objects; all data goes through paramsSource and info.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Walks the sections in order, subtracting each section's size from position until it lands
     * inside one.
     */
    @Override
    public int getItemViewType(int position) {
        int count;
        // header and params
        count = getParamsRowCount();
        if (count > 0) {
            // first is header
            if (position == 0) {
                return IndicatorParamsAdapter.VIEWTYPE_HEADER;
            }
            position--;
            // if position in parameters range
            if (position < paramsSource.getCount()) {
                return paramsSource.getType(position);
            }
            // skip parameters
            position -= paramsSource.getCount();
        }
        // header and levels
        count = getLevelsRowCount();
        if (count > 0) {
            if (position == 0) {
                return VIEWTYPE_HEADER;
            }
            if (position < getLevelsRowCount()) {
                return VIEWTYPE_PLOT;
            }
            position -= getLevelsRowCount();
        }
        // header
        if (position == 0 || position == 2) {
            return VIEWTYPE_HEADER;
        }

        if (getObjectsRowCount() > 0 && position == 1) {
            return VIEWTYPE_OBJECTS;
        }

        return VIEWTYPE_PERIODS;
    }

    /**
     * Pads rowViews with nulls so that set(position, …) below works for any position the list asks
     * for.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        while (rowViews.size() <= position) {
            rowViews.add(null);
        }

        switch (type) {
            case VIEWTYPE_HEADER: {
                if (view == null) {
                    view = inflater.inflate(R.layout.control_list_title, parent, false);
                    view.setBackgroundColor(inflater.getContext().getResources()
                            .getColor(R.color.list_header_normal));
                }

                // Title choice: the first row is the parameter header when parameters exist, other
                // headers before the levels area are styles, the header right after styles is the
                // levels header when levels exist, and later headers are time frames.
                TextView title = (TextView) view.findViewById(R.id.title);
                if (title != null) {
                    Resources resources = view.getResources();
                    if (resources != null) {
                        try {
                            String text;
                            int index = R.string.time_frames;
                            if (position < getParamsRowCount() + getLevelsRowCount()) {
                                index = (position == 0 && getParamsRowCount() > 0)
                                        ? R.string.params : R.string.styles;
                            }
                            if (getObjectsRowCount() > 0 &&
                                    position == getParamsRowCount() + getLevelsRowCount()) {
                                index = R.string.objects_level;
                            }
                            text = resources.getString(index);
                            // The title is shown in upper case. A missing string leaves the title
                            // as it was.
                            text = text.toUpperCase();
                            title.setText(text);
                        } catch (Resources.NotFoundException ignored) {
                        }
                    }
                }
                break;
            }
            case VIEWTYPE_PLOT: {
                boolean reuse = (view != null);
                if (!reuse) {
                    view = inflater.inflate(R.layout.param_line, parent, false);
                }
                // Same row-to-plot mapping as elsewhere. If there is no graph, the row returns
                // before recording a widget, so updateViews and saveValues skip it.
                int param = position - 1 - getParamsRowCount();
                IndicatorInfo.GraphInfo graph = paramsSource.getGraph(param, info);
                if (graph == null) {
                    return view;
                }

                LineStyleView line = (LineStyleView) view.findViewById(R.id.param_line);
                if (line != null) {
                    line.setColor(graph.colors[0]);
                    line.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showWidthPicker(position);
                        }
                    });
                }

                Spinner width = (Spinner) view.findViewById(R.id.param_value);
                if (width != null) {
                    MetaTraderSpinner.ItemAdapter adapter = createWidthSpinner(context);
                    adapter.setTitle(paramsSource.getLabel(inflater.getContext(), param));
                    width.setAdapter(adapter);
                    // The spinner is 0-based and widths start at 1.
                    width.setSelection(graph.width - 1);
                    width.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // spinner position starts from 0
                            applyWidthSelection(position, pos + 1);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
                rowViews.set(position, width);

                Object[] plot = { width, line };
                // This replaces the entry set just above; updateViews, saveValues and applyWidth
                // all expect exactly {Spinner, LineStyleView} here.
                rowViews.set(position, plot);
                break;
            }
            case VIEWTYPE_INT:
            case VIEWTYPE_SIGNED:
            case VIEWTYPE_DOUBLE: {
                boolean reuse = (view != null);
                if (!reuse) {
                    view = inflater.inflate(R.layout.param_text, parent, false);
                }
                final EditText text = (EditText) view.findViewById(R.id.param_value);
                if (text != null) {
                    // INT allows digits only, SIGNED adds a sign, and DOUBLE adds a decimal point
                    // but no sign.
                    int inputType = (type == VIEWTYPE_SIGNED ?
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED :
                            InputType.TYPE_CLASS_NUMBER);
                    if (type == VIEWTYPE_DOUBLE) {
                        inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    }
                    text.setInputType(inputType);
                    text.setText(paramsSource.getValueText(position - 1, info));
                }

                TextView title = (TextView) view.findViewById(R.id.param_title);
                if (title != null) {
                    title.setText(paramsSource.getTitleId(position - 1));
                    title.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // show virtual keyboard on touch
                            if (text != null) {
                                text.requestFocus();
                                InputMethodManager mgr = (InputMethodManager) text.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (mgr != null) {
                                    mgr.showSoftInput(text, 0);
                                }
                            }
                            // Returning false lets the touch continue to normal handling after the
                            // keyboard request.
                            return false;
                        }
                    });
                }
                rowViews.set(position, text);
                break;
            }
            case VIEWTYPE_OBJECTS: {
                boolean reuse = (view != null);
                if (!reuse) {
                    view = inflater.inflate(R.layout.record_levels_button, parent, false);
                }
                TextView levels = (TextView) view.findViewById(R.id.hint);
                if (levels != null) {
                    StringBuilder builder = new StringBuilder();
                    // Null level entries are skipped, and each value is formatted by formatDouble
                    // with arguments 6 and true.
                    for (int i = 0; i < info.levels.size(); i++) {
                        IndicatorInfo.LevelInfo level = info.levels.get(i);
                        if (level == null) {
                            continue;
                        }
                        if (i > 0) {
                            builder.append(", ");
                        }
                        builder.append(TimeFrameFormatter.formatDouble(level.level, 6, true));
                    }
                    levels.setText(builder.toString());
                }

                // The whole row is clickable and forwards to the ParamsChangeListener.
                view.setOnClickListener((View v) -> onLevelsClicked(v));
                rowViews.set(position, levels);
                break;
            }
            case VIEWTYPE_PERIODS: {
                boolean reuse = (view != null);
                if (!reuse) {
                    // The periods row reuses the levels-button layout with its own title; its
                    // summary TextView is the stored widget.
                    view = inflater.inflate(R.layout.record_levels_button, parent, false);
                }
                TextView title = view.findViewById(R.id.param_title);
                if (title != null) {
                    title.setText(R.string.time_frames);
                }
                TextView value = view.findViewById(R.id.hint);
                if (value != null) {
                    view.setOnClickListener((View v) -> onTimeFramesClicked(value, v));
                    value.setText(getPeriodsText());
                    rowViews.set(position, value);
                }
                break;
            }
            case VIEWTYPE_COLOR: {
                boolean reuse = (view != null);
                if (!reuse) {
                    view = inflater.inflate(R.layout.param_color, parent, false);
                }
                TextView title = (TextView) view.findViewById(R.id.param_value);
                if (title != null) {
                    // The label uses position-1 while the graph below uses position; both indexes
                    // go to paramsSource as written.
                    title.setText(paramsSource.getLabel(context, position - 1));
                }

                IndicatorInfo.GraphInfo graph = paramsSource.getGraph(position, info);
                if (graph == null) {
                    return view;
                }
                LineStyleView line = (LineStyleView) view.findViewById(R.id.param_line);
                if (line != null) {
                    line.setColor(graph.colors[0]);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showColorPicker(position);
                        }
                    });
                }
                rowViews.set(position, line);
                break;
            }
            case VIEWTYPE_CHECK: {
                boolean reuse = (view != null);
                if (!reuse) {
                    view = inflater.inflate(R.layout.param_check, parent, false);
                }
                CheckBox check = (CheckBox) view.findViewById(R.id.check);
                if (check != null) {
                    check.setChecked(paramsSource.getCheckValue(position - 1, info) != 0);
                }

                TextView title = (TextView) view.findViewById(R.id.param_title);
                if (title != null) {
                    title.setText(paramsSource.getTitleId(position - 1));
                    // Tapping the title toggles the box too; the new state is read only by
                    // saveValues.
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (check != null) {
                                check.setChecked(!check.isChecked());
                            }
                        }
                    });
                }
                rowViews.set(position, check);
                break;
            }
            case VIEWTYPE_SPIN:
            case VIEWTYPE_APPLY: {
                boolean reuse = (view != null);
                if (!reuse) {
                    view = inflater.inflate(R.layout.param_spinner, parent, false);
                }
                Spinner spin = (Spinner) view.findViewById(R.id.param_value);
                if (spin != null) {
                    // Generic spinner rows take their adapter and selection from the source by
                    // parameter index.
                    if (type == VIEWTYPE_SPIN) {
                        MetaTraderSpinner.ItemAdapter<?> adapter = paramsSource.getSpinnerAdapter(position - 1);
                        adapter.setTitle(paramsSource.getTitleId(position - 1));
                        spin.setAdapter(adapter);
                        spin.setSelection(paramsSource.getSelection(position - 1, info));
                    } else {
                        // Called first so that an unknown info.apply is reset to the first entry
                        // before findApplyPosition looks it up, which keeps index at 0 or more as
                        // long as this fresh adapter lists the same entries as applyAdapter.
                        ApplyItem item = findSelectedApply();
                        MetaTraderSpinner.ItemAdapter<?> adapter = createApplySpinner(context, info);
                        adapter.setTitle(paramsSource.getTitleId(position - 1));
                        int index = findApplyPosition(adapter, info);

                        if (item != null) {
                            spin.setAdapter(adapter);
                            spin.setSelection(index);
                        }
                    }
                }
                rowViews.set(position, spin);
                break;
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One type per VIEWTYPE constant, 0 through 10.
        return 11;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are not clickable list entries.
        return getItemViewType(position) != VIEWTYPE_HEADER;
    }

    /**
     * Copies stored widget values back into the model. pos counts non-header rows that have a
     * stored widget and is the index passed to setValue, so it lines up with parameter indexes
     * only when those rows have been bound in order.
     */
    public void saveValues() {
        int pos = 0;
        for (int position = 0; position < rowViews.size(); position++) {
            int type = getItemViewType(position);
            Object view = rowViews.get(position);
            if (view == null) {
                continue;
            }
            Object value = null;
            switch (type) {
                case VIEWTYPE_DOUBLE:
                    try {
                        if (!(view instanceof EditText)) {
                            return;
                        }
                        // Text that cannot be parsed is saved as 0.0; integer rows below save 0
                        // the same way.
                        value = Double.parseDouble(((EditText) view).getText().toString());
                    } catch (NumberFormatException ignored) {
                        value = 0.0;
                    }
                    break;
                case VIEWTYPE_INT:
                case VIEWTYPE_SIGNED:
                    try {
                        if (!(view instanceof EditText)) {
                            return;
                        }
                        value = Integer.parseInt(((EditText) view).getText().toString());
                    } catch (NumberFormatException ignored) {
                        value = 0;
                    }
                    break;
                case VIEWTYPE_SPIN:
                    if (!(view instanceof Spinner)) {
                        return;
                    }
                    // The selected item id is saved as the value, which assumes the source's
                    // adapter uses positions as ids.
                    value = (int) ((Spinner)view).getSelectedItemId();
                    break;
                case VIEWTYPE_APPLY: {
                    if (!(view instanceof Spinner)) {
                        return;
                    }
                    int index = (int) ((Spinner)view).getSelectedItemId();
                    // Treats the selected item id as a position in applyAdapter and writes
                    // info.apply directly; value stays null, so setValue is skipped here.
                    info.apply = ((ApplyItem) applyAdapter.getItem(index)).apply;
                    break;
                }
                case VIEWTYPE_CHECK:
                    if (!(view instanceof CheckBox)) {
                        return;
                    }
                    value = ((CheckBox) view).isChecked() ? 1 : 0;
                    break;
                case VIEWTYPE_PLOT: {
                    if (!(view instanceof Object[])) {
                        return;
                    }
                    Object[] plot = (Object[]) view;
                    if (!(plot[0] instanceof Spinner)) {
                        return;
                    }
                    if (!(plot[1] instanceof LineStyleView)) {
                        return;
                    }
                    Spinner width = (Spinner) plot[0];
                    LineStyleView line = (LineStyleView) plot[1];
                    int pi = position - 1 - getParamsRowCount();
                    IndicatorInfo.GraphInfo graph = paramsSource.getGraph(pi, info);
                    if (graph != null) {
                        // Converts the 0-based spinner id back to a width of 1 or more.
                        graph.width = (int) width.getSelectedItemId() + 1;
                        graph.colors[0] = line.getColor();
                        paramsSource.setGraph(pi, info, graph);
                    }
                    break;
                }
                case VIEWTYPE_COLOR: {
                    if (view instanceof LineStyleView) {
                        LineStyleView line = (LineStyleView) view;
                        IndicatorInfo.GraphInfo graph = paramsSource.getGraph(position, info);
                        if (graph != null) {
                            graph.colors[0] = line.getColor();
                            paramsSource.setGraph(position, info, graph);
                        }
                    }
                    break;
                }
            }
            // Only parameter-type rows produce a value; plot and color rows write through setGraph
            // instead, yet still advance pos.
            if (value != null) {
                paramsSource.setValue(pos, value, info);
            }
            if (type != VIEWTYPE_HEADER) {
                pos++;
            }
        }
    }
}
