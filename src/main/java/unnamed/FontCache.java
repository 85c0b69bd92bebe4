/*
 * Creates up to four typefaces lazily and keeps them in a static array under the class lock;
 * getTypeface and get just call loadTypeface.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces by index: 0 Roboto, 1 Roboto bold, 2 Roboto Condensed, 3 Roboto Condensed
 * bold. They are the platform's own sans-serif faces, made once; other indexes have none (null).
 */
public final class FontCache {
    private static final Typeface[] faces = new Typeface[4];

    private FontCache() {}

    /**
     * synchronized stops two threads from both creating the same face; an index outside 0 to 3
     * returns null before any lookup.
     */
    public static synchronized Typeface loadTypeface(int index, Context context) {
        if (index < 0 || index >= faces.length)
            return null;
        if (faces[index] == null)
            faces[index] = Typeface.create(index < 2 ? "sans-serif" : "sans-serif-condensed",
                    index % 2 == 1 ? Typeface.BOLD : Typeface.NORMAL);
        return faces[index];
    }

    public static Typeface getTypeface(int index, Context context) {
        return loadTypeface(index, context);
    }

    public static Typeface get(int index, Context context) {
        return loadTypeface(index, context);
    }
}
