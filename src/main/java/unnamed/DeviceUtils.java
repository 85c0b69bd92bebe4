/*
 * Static screen helpers: density comes from the app context's resources or, before one exists, the
 * system's; all dp conversions multiply by that density, and the wide-UI tests all defer to one
 * cached flag. isTablet reads the setting once and keeps the answer until setTabletMode replaces
 * it.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import net.syronix.metatrader5.MetaTrader5;
import net.syronix.tools.Settings;

/**
 * Screen metrics of the device.
 */
public final class DeviceUtils {
    /** The wide (tablet) UI, once read from the settings or set by setTabletMode. */
    private static Boolean tabletMode;

    private DeviceUtils() {}

    private static Resources resources() {
        Context context = MetaTrader5.getAppContext();
        // Falls back to system resources while the app context is not set.
        return context == null ? Resources.getSystem() : context.getResources();
    }

    /** The wide UI: the user's choice ("UI.TabletScreen"), else whether the device is a tablet. */
    public static boolean isTablet() {
        if (tabletMode == null)
            tabletMode = Settings.getBoolean("UI.TabletScreen", isTabletDevice());
        return tabletMode;
    }

    public static void setTabletMode(boolean tablet) {
        // Only replaces the cached value in memory; nothing here writes the setting.
        tabletMode = tablet;
    }

    /** A screen at least 600 dp wide at its narrowest. */
    public static boolean isTabletDevice() {
        // smallestScreenWidthDp does not change with rotation, so a screen that qualifies does so
        // in both orientations.
        return resources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean useWideLayout() {
        return isTablet();
    }

    public static boolean isWideLayout() {
        return isTablet();
    }

    public static boolean isLargeScreen() {
        return isTablet();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isWideScreen(Context context) {
        // Wide screen here just means landscape orientation, independent of isTablet.
        return isLandscape(context);
    }

    /** Only Android 3 showed window titles in the system bar. */
    public static boolean hasSystemTitleBar() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** No analytics while a test harness or the monkey drives the device. */
    public static boolean isTrackingDisabled() {
        return ActivityManager.isUserAMonkey() || ActivityManager.isRunningInTestHarness();
    }

    public static float getDensity() {
        return resources().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp) {
        // At density 2.0, 48 dp gives 96 px; the callers here cast to int, which truncates a
        // fraction such as 1.5 × 3 = 4.5 to 4.
        return dp * getDensity();
    }

    public static float toPixels(float dp) {
        return dpToPx(dp);
    }

    public static float toPixels(float dp, Resources resources) {
        // Uses the given resources' density instead of the app-wide one, for a caller whose
        // metrics may differ.
        return dp * resources.getDisplayMetrics().density;
    }

    public static float toPx(float dp) {
        return dpToPx(dp);
    }

    public static float dpToPixels(float dp) {
        return dpToPx(dp);
    }

    public static float dipToPixels(float dp) {
        return dpToPx(dp);
    }
}
