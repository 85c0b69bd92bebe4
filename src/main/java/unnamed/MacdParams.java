/*
 * Feeds the MACD settings to GraphSettingsBase as two parallel arrays: field kinds and their
 * titles.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;

/**
 * The parameters of MACD: fast ema, slow ema, signal sma, apply to (apply).
 */
public class MacdParams extends GraphSettingsBase {
    /**
     * Entry i of TYPES goes with entry i of TITLES, so both arrays must keep the same length and
     * order.
     */
    private static final int[] TYPES = {1, 1, 1, 4};
    private static final int[] TITLES = {R.string.fast_ema, R.string.slow_ema, R.string.signal_sma,
            R.string.apply_to};

    public MacdParams(Context context) {
        super(context, TYPES, TITLES);
    }
}
