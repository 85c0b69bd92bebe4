/*
 * Uses Resources.getSystem(), which needs no Context, to read the display height in pixels.
 */
package unnamed;

import android.content.res.Resources;

/**
 * The screen's size in pixels.
 */
public final class ScreenUtils {
    private ScreenUtils() {}

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
