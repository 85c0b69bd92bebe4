package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The app's theme as the system sets it.
 */
public class ThemeHelper {
    /**
     * True when the night (dark) theme is on; false without a context.
     */
    public static boolean isNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
