/*
 * Declares three rows: the period as an int and two choice rows, whose spinners are the base
 * class's adapters for averaging methods and volumes.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5np.R;

/**
 * The parameters of Force Index: period, method (choice), volumes (choice).
 */
public class ForceIndexParams extends GraphSettingsBase {
    private static final int[] TYPES = {1, 5, 5};
    private static final int[] TITLES = {R.string.period, R.string.method, R.string.volumes};

    public ForceIndexParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        // Positions 1 and 2 must stay aligned with the two type-5 entries in TYPES; position 0,
        // the int period, gets null.
        if (position == 1)
            return getMethodAdapter();
        if (position == 2)
            return volumesAdapter();
        return null;
    }
}
