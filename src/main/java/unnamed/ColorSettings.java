/*
 * Answers whether money values get sign colours; it returns true whenever a non-null context is
 * passed.
 */
package unnamed;

import android.content.Context;

/**
 * How money values are coloured. The app colours them by their sign wherever it shows them.
 */
public final class ColorSettings {
    private ColorSettings() {}

    public static boolean isColored(Context context) {
        return context != null;
    }
}
