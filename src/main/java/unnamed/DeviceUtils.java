package unnamed;

import android.content.Context;
import android.content.res.Resources;

import net.syronix.metatrader5.MetaTrader5;

/**
 * Screen metrics of the device.
 */
public final class DeviceUtils {
    private DeviceUtils() {}

    public static float getDensity() {
        Context context = MetaTrader5.getAppContext();
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().density;
    }

    public static float dpToPx(float dp) {
        return dp * getDensity();
    }
}
