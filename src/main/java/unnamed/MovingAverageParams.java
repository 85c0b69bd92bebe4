/*
 * Supplies Moving Average's four settings rows to GraphSettingsBase and the choice list for its
 * method row.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5np.R;

/**
 * The parameters of Moving Average: period, shift (signed), method (choice), apply to (apply).
 */
public class MovingAverageParams extends GraphSettingsBase {
    private static final int[] TYPES = {1, 2, 5, 4};
    private static final int[] TITLES = {R.string.period, R.string.shift, R.string.method, R.string.apply_to};

    public MovingAverageParams(Context context) {
        super(context, TYPES, TITLES);
    }

    /**
     * Row 2 is the method choice and gets getMethodAdapter's list; all other rows get null.
     */
    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        return position == 2 ? getMethodAdapter() : null;
    }
}
