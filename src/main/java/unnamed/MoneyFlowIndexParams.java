/*
 * Supplies Money Flow Index's settings rows to GraphSettingsBase, plus the choice list its volumes
 * row needs.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5np.R;

/**
 * The parameters of Money Flow Index: period, volumes (choice).
 * It has levels.
 */
public class MoneyFlowIndexParams extends GraphSettingsBase {
    private static final int[] TYPES = {1, 5};
    private static final int[] TITLES = {R.string.period, R.string.volumes};

    public MoneyFlowIndexParams(Context context) {
        super(context, TYPES, TITLES);
    }

    /**
     * Only row 1, the volumes choice, gets a list; every other position returns null.
     */
    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int position) {
        return position == 1 ? volumesAdapter() : null;
    }

    @Override
    public boolean hasLevels() {
        return true;
    }
}
