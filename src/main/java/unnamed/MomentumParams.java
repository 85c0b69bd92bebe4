/*
 * Describes Momentum's settings rows to GraphSettingsBase: one row kind code and one title per
 * parameter.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Momentum: period, apply to (apply).
 * It has levels.
 */
public class MomentumParams extends GraphSettingsBase {
    /**
     * Parallel to TITLES: the entry at each index belongs to the same row.
     */
    private static final int[] TYPES = {1, 4};
    private static final int[] TITLES = {R.string.period, R.string.apply_to};

    public MomentumParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public boolean hasLevels() {
        return true;
    }
}
