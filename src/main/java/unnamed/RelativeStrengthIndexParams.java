/*
 * Describes the Relative Strength Index settings: a period and an apply-to field, handed with
 * their titles to GraphSettingsBase, and says the indicator has levels.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Relative Strength Index: period, apply to (apply).
 * It has levels.
 */
public class RelativeStrengthIndexParams extends GraphSettingsBase {
    /**
     * Field types are paired by position with TITLES, so both arrays must keep the same length and
     * order.
     */
    private static final int[] TYPES = {1, 4};
    private static final int[] TITLES = {R.string.period, R.string.apply_to};

    public RelativeStrengthIndexParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public boolean hasLevels() {
        return true;
    }
}
