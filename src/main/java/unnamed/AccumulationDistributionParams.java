/*
 * Declares one parameter, titled volumes, and gives it the base class's volumes adapter for its
 * spinner; any other position gets no adapter.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5np.R;

/**
 * The parameters of Accumulation/Distribution: volumes (choice).
 */
public class AccumulationDistributionParams extends GraphSettingsBase {
    /**
     * Paired with TITLES by index; the base class reads both arrays together.
     */
    private static final int[] TYPES = {5};
    private static final int[] TITLES = {R.string.volumes};

    public AccumulationDistributionParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        return position == 0 ? volumesAdapter() : null;
    }
}
