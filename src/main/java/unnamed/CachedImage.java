/*
 * Immutable wrapper; the public field and getBitmap() return the same bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * An avatar kept by AvatarCache.
 */
public class CachedImage {
    public final Bitmap bitmap;

    public CachedImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
