/*
 * Settings for Williams' Percent Range: one period row with its title taken from resources, and
 * hasLevels switched on for level lines.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Williams' Percent Range: period.
 * It has levels.
 */
public class WilliamsPercentRangeParams extends GraphSettingsBase {
    private static final int[] TYPES = {1};
    private static final int[] TITLES = {R.string.period};

    public WilliamsPercentRangeParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public boolean hasLevels() {
        return true;
    }
}
