/*
 * Supplies four indicator setting rows to GraphSettingsBase, titled period, shift, method and
 * apply-to. Shift lives in the shift field of the first GraphInfo. The other rows are ints inside
 * the indicator's raw data bytes, read as native-order ints.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5np.R;

public class IndicatorPropertyAdapter extends GraphSettingsBase {
    public IndicatorPropertyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getSelection(int position, IndicatorInfo param) {
        // Ignores position and always reads the second int. For example, data holding ints {14, 1}
        // gives selection 1.
        ByteBuffer buffer = ByteBuffer.wrap(param.data);
        // Native byte order means the same bytes decode differently on big- and little-endian
        // devices.
        buffer.order(ByteOrder.nativeOrder());
        IntBuffer intBuffer = buffer.asIntBuffer();
        intBuffer.position(1);

        return intBuffer.get();
    }

    @Override
    public int getTitleId(int position) {
        int labelRes;
        switch (position) {
            case 0:
                labelRes = R.string.period;
                break;
            case 1:
                labelRes = R.string.shift;
                break;
            case 2:
                labelRes = R.string.method;
                break;
            case 3:
                labelRes = R.string.apply_to;
                break;
            default:
                // Unknown positions get 0 instead of a string resource id.
                labelRes = 0;
        }

        return labelRes;
    }

    @Override
    public void setValue(int position, Object param, IndicatorInfo info) {
        if (position == 1) {
            // With no graph entry, setting shift changes nothing.
            if (info.graph != null && info.graph.size() != 0) {
                IndicatorInfo.GraphInfo graph = (IndicatorInfo.GraphInfo) info.graph.get(0);
                graph.shift = (Integer) param;
            }

        } else {
            ByteBuffer buffer = ByteBuffer.wrap(info.data);
            buffer.order(ByteOrder.nativeOrder());
            IntBuffer intBuffer = buffer.asIntBuffer();
            // Position 2 writes the second int and every other non-shift position writes the
            // first. The data must hold eight bytes for position 2, or put throws
            // BufferOverflowException.
            if (position == 2) {
                intBuffer.position(1);
            }

            // param must be an Integer here, or the cast throws ClassCastException.
            intBuffer.put((Integer) param);
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getType(int position) {
        int type;
        switch (position) {
            case 1:
                type = 2;
                break;
            case 2:
                type = 5;
                break;
            case 3:
                type = 4;
                break;
            default:
                type = 1;
        }

        return type;
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        // Only the method row supplies a spinner adapter.
        return position == 2 ? this.getMethodAdapter() : null;
    }

    @Override
    public String getValueText(int position, IndicatorInfo param) {
        if (position == 1) {
            if (param.graph != null && param.graph.size() != 0) {
                IndicatorInfo.GraphInfo graph = (IndicatorInfo.GraphInfo) param.graph.get(0);
                return String.valueOf(graph.shift);
            } else {
                // No graph entry means there is no shift value to show.
                return null;
            }
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(param.data);
            buffer.order(ByteOrder.nativeOrder());
            IntBuffer intBuffer = buffer.asIntBuffer();
            // Position 0 shows the first int as a number. Positions 2, 3 and any other pass the
            // second int to getApplyToName. For example, {14, 1} shows 14 for position 0.
            if (position == 0) {
                return String.valueOf(intBuffer.get());
            } else {
                intBuffer.position(1);
                return this.getApplyToName(intBuffer.get());
            }
        }

    }
}
