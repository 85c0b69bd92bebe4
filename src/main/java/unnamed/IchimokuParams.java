/*
 * Settings for the three Ichimoku periods. The type and title tables go to GraphSettingsBase
 * position by position.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of Ichimoku Kinko Hyo: tenkan sen, kijun sen, senkou span b.
 */
public class IchimokuParams extends GraphSettingsBase {
    /**
     * One entry per title, in the same order. All three share type 1.
     */
    private static final int[] TYPES = {1, 1, 1};
    private static final int[] TITLES = {R.string.tenkan_sen, R.string.kijun_sen, R.string.senkou_span_b};

    public IchimokuParams(Context context) {
        super(context, TYPES, TITLES);
    }
}
