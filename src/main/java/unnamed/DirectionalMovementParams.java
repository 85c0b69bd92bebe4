/*
 * Gives GraphSettingsBase a single int row, the period (type 1), which the base reads and writes
 * in the first 8-byte slot of info.data.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Average Directional Movement Index: period.
 */
public class DirectionalMovementParams extends GraphSettingsBase {
    private static final int[] TYPES = {1};
    private static final int[] TITLES = {R.string.period};

    public DirectionalMovementParams(Context context) {
        super(context, TYPES, TITLES);
    }
}
