/*
 * Passes four-entry type and title arrays unchanged to GraphSettingsBase; both are in the same
 * order, so index i of TYPES and of TITLES describe the same parameter.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Bollinger Bands: period, shift (signed), deviation (double), apply to (apply).
 */
public class BollingerBandsParams extends GraphSettingsBase {
    private static final int[] TYPES = {1, 2, 6, 4};
    private static final int[] TITLES = {R.string.period, R.string.shift, R.string.deviation,
            R.string.apply_to};

    public BollingerBandsParams(Context context) {
        super(context, TYPES, TITLES);
    }
}
