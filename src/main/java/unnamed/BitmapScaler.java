package unnamed;

import android.graphics.Bitmap;

public class BitmapScaler {
    /**
     * Largest aspect-preserving size inside the box, e.g. 400x200 in 100x100 gives 100x50; a
     * nonpositive bound returns the input unchanged.
     */
    public static Bitmap fitInside(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            float targetRatio = (float) maxWidth / maxHeight;
            if (targetRatio > ratio) {
                maxWidth = (int) ((float) maxHeight * ratio);
            } else {
                maxHeight = (int) ((float) maxWidth / ratio);
            }
            return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
        }
        return bitmap;
    }

    /**
     * Returns a new empty ARGB_8888 bitmap at the fitted size, not a scaled copy; if truncation
     * gives a zero side, the source is returned.
     */
    public static Bitmap createBlankBitmap(Bitmap bitmap, int width, int height) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float targetRatio = (float) width / height;
        int targetWidth = width;
        int targetHeight = height;
        if (targetRatio > ratio) {
            targetWidth = (int) ((float) height * ratio);
        } else {
            targetHeight = (int) ((float) width / ratio);
        }
        if ((targetWidth <= 0) || (targetHeight <= 0)) {
            return bitmap;
        }
        return Bitmap.createBitmap(targetWidth, targetHeight, config);
    }
}
