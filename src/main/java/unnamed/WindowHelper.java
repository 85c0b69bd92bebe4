/*
 * Static helper that returns a context's WindowManager system service. The class cannot be
 * instantiated.
 */
package unnamed;

import android.content.Context;
import android.view.WindowManager;

/**
 * The window manager of a context (ListViewWrap measures the display through it).
 */
public final class WindowHelper {
    private WindowHelper() {}

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
