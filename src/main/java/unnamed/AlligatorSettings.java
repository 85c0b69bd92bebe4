/*
 * Connects twelve editor rows (period and shift pairs, method, apply-to, line width and two color
 * rows) to an IndicatorInfo. Periods, shifts and the method are stored as ints in info.data, with
 * slots 0 to 5 holding the period and shift rows and slot 6 the method. readValue and writeValue
 * reach a slot by its row index. Line width and colors live in info.graph: getGraph shows entry 0
 * to the editor, and setGraph copies the edit onto entries 0 and 1. getType, getTitleId, getLabel
 * and getSpinnerAdapter describe each row to the base class.
 */
package unnamed;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5np.R;

public class AlligatorSettings extends GraphSettingsBase {
    /**
     * A single scratch object that getGraph fills and returns, so a later getGraph call overwrites
     * what an earlier caller received.
     */
    private final IndicatorInfo.GraphInfo graphInfo = new IndicatorInfo.GraphInfo();

    public AlligatorSettings(Context ctx) {
        super(ctx);
    }

    @Override
    public int getSelection(int index, IndicatorInfo info) {
        // The method row reads int slot 6 of info.data in native byte order, which is bytes 24 to
        // 27.
        if (index == 6) {
            int v = 0;
            ByteBuffer inp = ByteBuffer.wrap(info.data);
            inp.order(ByteOrder.nativeOrder());
            IntBuffer ib = inp.asIntBuffer();

            ((Buffer) ib).position(6);
            v = ib.get();
            // A stored method outside 0 to getMethodCount()-1 falls through to 0, the first
            // spinner entry.
            if (v >= 0 && v < getMethodCount()) return v;
        } else if (index == 8) {
            // With no graph entries there is no width to show, so the first spinner entry is
            // selected.
            if (info.graph == null) return 0;
            if (info.graph.isEmpty()) return 0;

            // Width is stored from 1 but the spinner counts from 0, e.g. width 3 is entry 2;
            // setValue adds the 1 back.
            return info.graph.get(0).width - 1;
        }

        return 0;
    }

    @Override
    public int getTitleId(int type) {
        switch (type) {
            case 0:
                return R.string.jaws_period;
            case 1:
                return R.string.jaws_shift;
            case 2:
                return R.string.teeth_period;
            case 3:
                return R.string.teeth_shift;
            case 4:
                return R.string.lips_period;
            case 5:
                return R.string.lips_shift;
            case 6:
                return R.string.method;
            case 7:
                return R.string.apply_to;
            case 8:
                return R.string.line_width;
        }

        return R.string.apply_to;
    }

    @Override
    public void setGraph(int type, IndicatorInfo info, IndicatorInfo.GraphInfo src) {
        IndicatorInfo.GraphInfo dst;

        // Fewer than two graph entries leaves info unchanged, because both entries are written
        // below.
        if (info.graph == null || info.graph.size() < 2) return;
        dst = info.graph.get(0);
        // For the down row (11), the editor edited colors[0], so that value moves to slot 1 and
        // slot 0 keeps the stored color. For other rows, slot 1 keeps the stored color. Example:
        // stored [A,B] with edited down color C gives [A,C].
        if (type == 11) {
            src.colors[1] = src.colors[0];
            src.colors[0] = dst.colors[0];
        } else
            src.colors[1] = dst.colors[1];

        // Entries 0 and 1 end up as identical copies of src.
        dst.copy(src);
        dst = info.graph.get(1);
        if (dst != null)
            dst.copy(src);
    }

    @Override
    public void setValue(int type, Object data, IndicatorInfo info) {
        if (type == 8) {
            if (info.graph == null || info.graph.size() == 0) return;
            // Spinner position 2 is stored as width 3, undoing the minus one in getSelection.
            info.graph.get(0).width = ((Integer) data) + 1;
            return;
        }

        super.setValue(type, data, info);
    }

    @Override
    public IndicatorInfo.GraphInfo getGraph(int index, IndicatorInfo info) {
        // A negative index or an empty graph list gives null, not a color set.
        if (info.graph == null || info.graph.size() == 0 || index < 0)
            return null;

        graphInfo.copy(info.graph.get(0));
        // For the "down" value the editor sees color 1 as the primary color, matching how
        // setGraph writes it back.
        if (index == 11)
            graphInfo.colors[0] = graphInfo.colors[1];
        return graphInfo;
    }

    @Override
    public int getCount() {
        // Rows 0 to 11, matching the cases in getType and getLabel.
        return 12;
    }

    /*
     * Get parameter type for specified index
     */
    @Override
    public int getType(int index) {
        // The period rows share code 1 and the shift rows code 2. The spinner rows 6 and 8 give 5,
        // row 7 gives 4 and row 9 gives 0. The remaining rows, including the color rows 10 and 11,
        // give 8.
        switch (index) {
            case 0:
            case 2:
            case 4:
                return 1;
            case 1:
            case 3:
            case 5:
                return 2;
            case 6:
            case 8:
                return 5;
            case 7:
                return 4;
            case 9:
                return 0;
            default:
                return 8;
        }
    }

    @Override
    public int getGraphCount(IndicatorInfo info) {
        return -1;
    }

    /*
     * Get value name for specified index
     */
    @Override
    public String getLabel(Context ctx, int index) {
        // Only the two color rows have a label; every other row gets null.
        switch (index) {
            case 10:
                return ctx.getString(R.string.value_up);
            case 11:
                return ctx.getString(R.string.value_down);
        }

        return null;
    }

    @Override
    protected void writeValue(int index, Object data, ByteBuffer bb) {
        // The int view starts at bb's current position, so row n writes int n, which is bytes 4n
        // to 4n+3 from there. Rows 0 to 5 use their own slot, and any other index writes slot 6.
        IntBuffer buffer = bb.asIntBuffer();
        int value;

        if (index == 0) {
            value = (Integer) data;
            buffer.put(value);
            return;
        } else if (index == 1) {
            ((Buffer) buffer).position(1);
            value = (Integer) data;
            buffer.put(value);
            return;
        } else if (index == 2) {
            ((Buffer) buffer).position(2);
            value = (Integer) data;
            buffer.put(value);
            return;
        } else if (index == 3) {
            ((Buffer) buffer).position(3);
            value = (Integer) data;
            buffer.put(value);
            return;
        } else if (index == 4) {
            ((Buffer) buffer).position(4);
            value = (Integer) data;
            buffer.put(value);
            return;
        } else if (index == 5) {
            ((Buffer) buffer).position(5);
            value = (Integer) data;
            buffer.put(value);
            return;
        }
        ((Buffer) buffer).position(6);
        value = (Integer) data;
        buffer.put(value);
    }

    @Override
    protected String readValue(int index, ByteBuffer bb) {
        // Uses the same slot layout as writeValue. Any index above 5 reads slot 6 and returns the
        // method name instead of the raw number.
        IntBuffer buffer = bb.asIntBuffer();

        if (index == 0)
            return String.valueOf(buffer.get());
        else if (index == 1) {
            ((Buffer) buffer).position(1);
            return String.valueOf(buffer.get());
        } else if (index == 2) {
            ((Buffer) buffer).position(2);
            return String.valueOf(buffer.get());
        } else if (index == 3) {
            ((Buffer) buffer).position(3);
            return String.valueOf(buffer.get());
        } else if (index == 4) {
            ((Buffer) buffer).position(4);
            return String.valueOf(buffer.get());
        } else if (index == 5) {
            ((Buffer) buffer).position(5);
            return String.valueOf(buffer.get());
        } else {
            ((Buffer) buffer).position(6);
            return getMethodName(buffer.get());
        }
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int index) {
        // Only the method and line width rows are spinners; other rows get null.
        switch (index) {
            case 6:
                return getMethodAdapter();
            case 8:
                return getLineWidthAdapter();
        }

        return null;
    }
}
