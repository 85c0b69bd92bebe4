/*
 * Lists the eight Alligator parameters as type codes paired by index with their titles. Only
 * position 6, the method, gets a spinner adapter from the base class.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5np.R;

/**
 * The parameters of Alligator: jaws period, jaws shift (signed), teeth period, teeth shift
 * (signed), lips period, lips shift (signed), method (choice), apply to (apply).
 */
public class AlligatorParams extends GraphSettingsBase {
    /**
     * Three period and shift pairs come first, so index 6 is method and index 7 is apply to;
     * getSpinnerAdapter depends on this order.
     */
    private static final int[] TYPES = {1, 2, 1, 2, 1, 2, 5, 4};
    private static final int[] TITLES = {R.string.jaws_period, R.string.jaws_shift, R.string.teeth_period,
            R.string.teeth_shift, R.string.lips_period, R.string.lips_shift, R.string.method,
            R.string.apply_to};

    public AlligatorParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        return position == 6 ? getMethodAdapter() : null;
    }
}
