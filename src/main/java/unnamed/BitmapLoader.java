package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/** Load bitmaps from a URI */
public class BitmapLoader {

    /** Loads a bitmap from a URI
     * @param uri is the uri to load from
     * @param context is used to resolve the uri
     * @param opts is the options for decoding
     * @return null if failure or an instance of the loaded bitmap*/
    public static Bitmap decodeBitmap(Uri uri, Context context, BitmapFactory.Options opts) {
        FileInputStream fis = openStream(uri, context);
        // A null stream means the URI could not be opened, and this is reported as null.
        if (fis == null) {
            return null;
        } else {
            Bitmap result;
            try {
                // decodeStream returns null for data it cannot decode, and that null is returned
                // as the result.
                result = BitmapFactory.decodeStream(fis, null, opts);
            } finally {
                // Close errors are swallowed, so a bitmap that was decoded is still returned.
                try {
                    fis.close();
                } catch (IOException ignore) {
                }

            }
            return result;
        }
    }

    public static FileInputStream openStream(Uri uri, Context context) {
        // A null context or null URI gives null without touching the content resolver.
        if (context != null && uri != null) {
            try {
                ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
                return new ParcelFileDescriptor.AutoCloseInputStream(fd);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
