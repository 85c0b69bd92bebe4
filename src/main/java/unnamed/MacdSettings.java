/*
 * Describes four settings properties and stores their values as ints in a ByteBuffer: property 1
 * uses int slot 1, property 2 uses slot 2, and every other property uses slot 0. writeValue and
 * readValue choose slots the same way, so a value written for a property reads back unchanged as a
 * string. Both go through an IntBuffer view, which leaves the ByteBuffer's own position unchanged.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.syronix.metatrader5np.R;

public class MacdSettings extends GraphSettingsBase {
    public MacdSettings(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getType(int property) {
        // Property 3 has type 4, and every other property has type 1.
        return property == 3 ? 4 : 1;
    }

    @Override
    public int getTitleId(int property) {
        switch (property) {
            case 0: return R.string.fast_ema;
            case 1: return R.string.slow_ema;
            case 2: return R.string.macd_sma;
            default: return R.string.apply_to;
        }
    }

    @Override
    public void writeValue(int property, Object value, ByteBuffer buffer) {
        // The view starts at the buffer's current position and uses its byte order, so slot 1
        // covers bytes 4 to 7 past that position.
        IntBuffer b = buffer.asIntBuffer();
        switch (property) {
            case 1:
                b.position(1);
                break;
            case 2:
                b.position(2);
                break;
        }
        // The value must be an Integer; null or any other type fails at this cast.
        b.put((int)value);
    }

    @Override
    public String readValue(int property, ByteBuffer buffer) {
        IntBuffer b = buffer.asIntBuffer();
        switch (property) {
            case 1:
                b.position(1);
                break;
            case 2:
                b.position(2);
                break;
        }
        return String.valueOf(b.get());
    }
}
