/*
 * Immutable holder; width and height describe the full image, which need not be the bitmap's own
 * size.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * The preview of an image attachment with the size of the full image.
 */
public class AttachmentImage {
    public final Bitmap bitmap;
    public final int width;
    public final int height;

    public AttachmentImage(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }
}
