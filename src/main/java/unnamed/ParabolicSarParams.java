/*
 * Supplies Parabolic SAR's two settings rows to GraphSettingsBase; both rows share the same kind
 * code.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Parabolic SAR: step (double), maximum (double).
 */
public class ParabolicSarParams extends GraphSettingsBase {
    private static final int[] TYPES = {6, 6};
    private static final int[] TITLES = {R.string.step, R.string.maximum};

    public ParabolicSarParams(Context context) {
        super(context, TYPES, TITLES);
    }
}
