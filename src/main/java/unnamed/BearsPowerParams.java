/*
 * Passes its one-entry type and title arrays unchanged to GraphSettingsBase; the entries at the
 * same index describe the same parameter.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Bears Power: period.
 */
public class BearsPowerParams extends GraphSettingsBase {
    private static final int[] TYPES = {1};
    private static final int[] TITLES = {R.string.period};

    public BearsPowerParams(Context context) {
        super(context, TYPES, TITLES);
    }
}
