/*
 * Describes seven settings of an indicator for the settings UI. Index 0 is a volumes spinner
 * stored as a native-order int at the start of the indicator data, and index 1 is a line-width
 * spinner backed by the first graph's width. Indices 3 to 6 are color entries with their own
 * labels. getGraph and setGraph move one color between colors[0] of a GraphInfo and slot (index
 * minus 4) of the first graph.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5np.R;

public class GraphIndicatorSettings extends GraphSettingsBase {

    /**
     * A single GraphInfo reused by getGraph; each call overwrites it, so a returned instance
     * changes on the next call.
     */
    private final IndicatorInfo.GraphInfo   graphInfo = new IndicatorInfo.GraphInfo();

    public GraphIndicatorSettings(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public int getSelection(int index, IndicatorInfo indicatorInfo) {
        if (index == 0) {
            // Reads the first int of the raw data in native byte order, which holds the volumes
            // selection.
            final ByteBuffer buffer = ByteBuffer.wrap(indicatorInfo.data);
            buffer.order(ByteOrder.nativeOrder());
            final IntBuffer intBuffer = buffer.asIntBuffer();
            return intBuffer.get();
        } else if (index == 1) {
            if (indicatorInfo.graph != null && !indicatorInfo.graph.isEmpty()) {
                // The stored width is one-based while the spinner position is zero-based, so a
                // width of 2 gives selection 1; setValue adds the 1 back. Without a graph the
                // selection is 0.
                return indicatorInfo.graph.get(0).width - 1;
            }
        }
        return 0;
    }

    @Override
    public int getTitleId(int index) {
        if (index == 0) return R.string.volumes;
        else if (index == 1) return R.string.line_width;
        return 0;
    }

    @Override
    public int getType(int index) {
        // Indices 0 and 1 share one type code and are the only ones given spinner adapters.
        if (index == 0 || index == 1) return 5;
        else if (index == 2) return 0;
        return 8;
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int index) {
        if (index == 0) return volumesAdapter();
        else if (index == 1) return getLineWidthAdapter();
        return null;
    }

    @Override
    public String getLabel(Context context, int index) {
        if (index == 3) return context.getString(R.string.mfi_up_vol_up);
        else if (index == 4) return context.getString(R.string.mfi_down_vol_down);
        else if (index == 5) return context.getString(R.string.mfi_up_vol_down);
        // Every index other than 3, 4 and 5 falls through to this label.
        return context.getString(R.string.mfi_down_vol_up);
    }

    @Override
    public int getGraphCount(IndicatorInfo indicatorInfo) {
        return -1;
    }

    @Override
    public String readValue(int index, ByteBuffer buffer) {
        // The int view reads from the buffer's current position in the buffer's byte order without
        // moving the original buffer's position; the index is not consulted.
        IntBuffer intBuffer = buffer.asIntBuffer();
        int value = intBuffer.get();
        return volumesToString(value);
    }

    @Override
    protected void writeValue(int index, Object value, ByteBuffer buffer) {
        IntBuffer intBuffer = buffer.asIntBuffer();
        if (index == 0) {
            // Only index 0 is written into the raw data; other indices leave the buffer untouched.
            intBuffer.put(((Integer) value).intValue());
        }
    }

    @Override
    public void setGraph(int index, IndicatorInfo indicatorInfo, IndicatorInfo.GraphInfo graphInfo) {
        if (indicatorInfo.graph != null && indicatorInfo.graph.size() != 0) {
            // Copies the chosen color into slot (index minus 4) of the first graph. When there is
            // no graph, nothing changes.
            indicatorInfo.graph.get(0).colors[index - 4] = graphInfo.colors[0];
        }
    }

    @Override
    public void setValue(int index, Object value, IndicatorInfo indicatorInfo) {
        if (index == 1) {
            if (indicatorInfo.graph != null && indicatorInfo.graph.size() != 0) {
                // Converts the zero-based spinner position back to a width, so position 1 stores
                // width 2. Other indices go to the base class.
                indicatorInfo.graph.get(0).width = ((Integer) value).intValue() + 1;
            }
        } else {
            super.setValue(index, value, indicatorInfo);
        }
    }

    @Override
    public IndicatorInfo.GraphInfo getGraph(int type, IndicatorInfo indicatorInfo) {
        // Returns null when there is no graph or type is negative. Otherwise it fills the reused
        // GraphInfo from the first graph and moves color slot (type minus 4) into colors[0]; for
        // example, type 5 yields a copy whose first color is the original colors[1].
        if (indicatorInfo.graph == null || indicatorInfo.graph.size() == 0 || type < 0) return null;
        graphInfo.copy(indicatorInfo.graph.get(0));
        graphInfo.colors[0] = graphInfo.colors[type - 4];
        return graphInfo;
    }
}
