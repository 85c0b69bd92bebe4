/*
 * Serves IndicatorParamsAdapter: the row count, types and titles come from two parallel arrays,
 * and values are read and written straight in info.data through a native-order ByteBuffer in
 * 8-byte slots. A subclass passes its arrays to the constructor, overrides getSpinnerAdapter to
 * give choice rows a spinner, and may override readValue and writeValue for another data layout.
 * The protected helpers build spinners and names from string arrays; the apply-name lookup goes
 * through IndicatorParamsAdapter's own apply spinner.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5np.R;

/**
 * The parameter rows of one indicator for IndicatorParamsAdapter. Unless a subclass reads and
 * writes info.data itself, parameter p is kept in the 8 bytes at 8 * p, in native order: an int
 * for the int, check and spinner rows, a double for the double rows; the apply row is info.apply.
 * The styles block has one row per graph of the indicator.
 */
public abstract class GraphSettingsBase implements IndicatorParamsAdapter.IndicatorParamsSource {
    protected final Context context;
    /**
     * types and titles must have the same length; getCount uses types, so a shorter titles array
     * makes getTitleId throw.
     */
    private final int[] types;
    private final int[] titles;

    public GraphSettingsBase(Context context) {
        // The empty arrays give zero rows; FractalsParams uses this.
        this(context, new int[0], new int[0]);
    }

    /** The parameter rows: their types (1 int, 5 choice, 6 double ...) and title strings. */
    public GraphSettingsBase(Context context, int[] types, int[] titles) {
        this.context = context;
        // The arrays are kept by reference, not copied, and subclasses pass static constants.
        this.types = types;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public int getType(int position) {
        return types[position];
    }

    @Override
    public int getTitleId(int position) {
        return titles[position];
    }

    /** info.data in the order the terminal keeps it. */
    protected static ByteBuffer buffer(IndicatorInfo info) {
        // wrap shares the array, so every put through the buffer changes info.data directly. A
        // fresh buffer on each call means no position state carries over between calls.
        return ByteBuffer.wrap(info.data).order(ByteOrder.nativeOrder());
    }

    @Override
    public boolean hasLevels() {
        // The base has no level rows; a subclass that has them overrides this.
        return false;
    }

    @Override
    public int getGraphCount(IndicatorInfo info) {
        // Counts graphs from info.graph, not from the parameter rows.
        return info.graph.size();
    }

    @Override
    public int getSelection(int position, IndicatorInfo info) {
        // Position 2 reads the int in bytes 16 to 19 of info.data.
        return buffer(info).getInt(8 * position);
    }

    @Override
    public String getLabel(Context context, int index) {
        // Returns null for every index; a subclass supplies labels by overriding.
        return null;
    }

    @Override
    public String getValueText(int position, IndicatorInfo info) {
        return readValue(position, buffer(info));
    }

    protected String readValue(int position, ByteBuffer buffer) {
        // Only type 6 is read as a double. Every other type, including choice and check rows,
        // reads an int from the first four bytes of its slot.
        return getType(position) == 6 ? String.valueOf(buffer.getDouble(8 * position))
                : String.valueOf(buffer.getInt(8 * position));
    }

    @Override
    public void setValue(int position, Object value, IndicatorInfo info) {
        writeValue(position, value, buffer(info));
    }

    protected void writeValue(int position, Object value, ByteBuffer buffer) {
        // The boxed type of the value, not the row type, decides the width: a Double writes 8
        // bytes, while anything else is cast to Integer and writes 4, so a Long or a String throws
        // ClassCastException.
        if (value instanceof Double)
            buffer.putDouble(8 * position, (Double) value);
        else
            buffer.putInt(8 * position, (Integer) value);
    }

    @Override
    public int getCheckValue(int position, IndicatorInfo info) {
        // Reads the same int slot as getSelection.
        return buffer(info).getInt(8 * position);
    }

    @Override
    public IndicatorInfo.GraphInfo getGraph(int position, IndicatorInfo info) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < info.graph.size() ? info.graph.get(position) : null;
    }

    @Override
    public void setGraph(int position, IndicatorInfo info, IndicatorInfo.GraphInfo plot) {
        // Calls copy on the stored graph instead of replacing the list entry, so the list keeps
        // the same object; the identity check skips copying a graph onto itself.
        if (position >= 0 && position < info.graph.size() && info.graph.get(position) != plot)
            info.graph.get(position).copy(plot);
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int index) {
        return null;
    }

    /**
     * Each call builds a new adapter and reads the string array again; nothing is cached.
     */
    private MetaTraderSpinner.ItemAdapter<String> createAdapter(int array) {
        // One title view id serves both the closed layout and the drop-down layout.
        final MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(context,
                R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.addAll(context.getResources().getStringArray(array));
        return adapter;
    }

    /** The averaging methods: simple, exponential, smoothed, linear weighted. */
    protected MetaTraderSpinner.ItemAdapter<String> getMethodAdapter() {
        return createAdapter(R.array.indicator_methods);
    }

    protected int getMethodCount() {
        // Counts the same array the method adapter lists, so the two always agree.
        return context.getResources().getStringArray(R.array.indicator_methods).length;
    }

    protected String getMethodName(int method) {
        final String[] names = context.getResources().getStringArray(R.array.indicator_methods);
        // An out-of-range method, such as -1 or the array's length, gives null.
        return method >= 0 && method < names.length ? names[method] : null;
    }

    /** The volumes an indicator takes: 0 tick, 1 real. */
    protected MetaTraderSpinner.ItemAdapter<String> volumesAdapter() {
        return createAdapter(R.array.indicator_volumes);
    }

    protected String volumesToString(int volumes) {
        final String[] names = context.getResources().getStringArray(R.array.indicator_volumes);
        // An out-of-range value gives null, as with method names.
        return volumes >= 0 && volumes < names.length ? names[volumes] : null;
    }

    /** The name of an apply value (info.apply, 1 close to 9 first indicator's data). */
    protected String getApplyToName(int apply) {
        // Builds a throwaway apply spinner over a blank IndicatorInfo only to find the item whose
        // ApplyItem.apply matches; when none matches, the result is null.
        final MetaTraderSpinner.ItemAdapter<?> adapter = IndicatorParamsAdapter.createApplySpinner(context, new IndicatorInfo());
        for (int i = 0; i < adapter.getCount(); i++)
            if (((IndicatorParamsAdapter.ApplyItem) adapter.getItem(i)).apply == apply)
                return adapter.getItem(i).toString();
        return null;
    }

    /** The line widths, 1 to 4 pixels. */
    protected MetaTraderSpinner.ItemAdapter<?> getLineWidthAdapter() {
        // Hands the work entirely to IndicatorParamsAdapter.createWidthSpinner.
        return IndicatorParamsAdapter.createWidthSpinner(context);
    }
}
