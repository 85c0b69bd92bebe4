/*
 * Describes the Relative Vigor Index's one setting, a period, handed with its title to
 * GraphSettingsBase.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Relative Vigor Index: period.
 */
public class RelativeVigorIndexParams extends GraphSettingsBase {
    /**
     * The single field type pairs by position with the single title in TITLES.
     */
    private static final int[] TYPES = {1};
    private static final int[] TITLES = {R.string.period};

    public RelativeVigorIndexParams(Context context) {
        super(context, TYPES, TITLES);
    }
}
