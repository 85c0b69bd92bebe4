/*
 * Passes its one-entry type and title arrays unchanged to GraphSettingsBase.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Average True Range: period.
 */
public class AverageTrueRangeParams extends GraphSettingsBase {
    /**
     * One entry per parameter, in the same order as TITLES.
     */
    private static final int[] TYPES = {1};
    private static final int[] TITLES = {R.string.period};

    public AverageTrueRangeParams(Context context) {
        super(context, TYPES, TITLES);
    }
}
