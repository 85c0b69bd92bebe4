package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Average Directional Movement Index: period.
 */
public class DirectionalMovementParams extends GraphSettingsBase {
    private static final int[] TYPES = {1};
    private static final int[] TITLES = {R.string.period};

    public DirectionalMovementParams(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }

    @Override
    public int getType(int position) {
        return TYPES[position];
    }

    @Override
    public int getTitleId(int position) {
        return TITLES[position];
    }
}
