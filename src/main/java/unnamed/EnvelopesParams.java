/*
 * Declares five rows whose types and titles line up by index with the same position.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5np.R;

/**
 * The parameters of Envelopes: period, shift (signed), method (choice), apply to (apply),
 * deviation (double).
 */
public class EnvelopesParams extends GraphSettingsBase {
    private static final int[] TYPES = {1, 2, 5, 4, 6};
    private static final int[] TITLES = {R.string.period, R.string.shift, R.string.method,
            R.string.apply_to, R.string.deviation};

    public EnvelopesParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        // Position 2 must stay the index of the type-5 method row in TYPES; every other row,
        // including the apply row, gets null here.
        return position == 2 ? getMethodAdapter() : null;
    }
}
