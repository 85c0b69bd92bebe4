/*
 * Describes the Stochastic Oscillator's five parameter rows for GraphSettingsBase. TYPES and
 * TITLES are parallel arrays, so row i has kind TYPES[i] and label TITLES[i]. Rows 3 and 4, the
 * two of kind 5, get spinner adapters from getSpinnerAdapter, and the other rows get null.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5np.R;

/**
 * The parameters of Stochastic Oscillator: k period, d period, slowing, method (choice), price
 * field (choice).
 * It has levels.
 */
public class StochasticOscillatorParams extends GraphSettingsBase {
    private static final int[] TYPES = {1, 1, 1, 5, 5};
    private static final int[] TITLES = {R.string.k_period, R.string.d_period, R.string.slowing,
            R.string.method, R.string.price_field};

    public StochasticOscillatorParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        // Position 3 uses the base class's method list; position 4 uses a list built here from a
        // string array.
        if (position == 3)
            return getMethodAdapter();
        if (position == 4)
            return priceFieldAdapter();
        return null;
    }

    /** The prices the oscillator takes: 0 low/high, 1 close/close. */
    private MetaTraderSpinner.ItemAdapter<String> priceFieldAdapter() {
        // A new adapter is built on each call and filled from stochastic_price_fields in array
        // order, so a chosen index is the array's index.
        final MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(context,
                R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.addAll(context.getResources().getStringArray(R.array.stochastic_price_fields));
        return adapter;
    }

    @Override
    public boolean hasLevels() {
        return true;
    }
}
