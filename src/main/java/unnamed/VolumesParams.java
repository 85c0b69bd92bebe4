/*
 * Settings for the Volumes indicator: one row whose spinner choices come from the base class's
 * volumes adapter.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5np.R;

/**
 * The parameters of Volumes: volumes (choice).
 */
public class VolumesParams extends GraphSettingsBase {
    private static final int[] TYPES = {5};
    private static final int[] TITLES = {R.string.volumes};

    public VolumesParams(Context context) {
        super(context, TYPES, TITLES);
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        // Only row 0 has a spinner, so any other position gets null.
        return position == 0 ? volumesAdapter() : null;
    }
}
