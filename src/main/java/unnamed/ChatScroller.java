/*
 * Writes a chat picture as a PNG through the media store: a new entry is inserted first, then its
 * stream is filled.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a chat picture into the device's pictures.
 */
public class ChatScroller {
    private final Context context;

    public ChatScroller(Context context) {
        this.context = context;
    }

    /** null (a file that is no picture) saves nothing. */
    public void save(AttachmentImage image) {
        if (image == null || image.bitmap == null)
            return;
        final ContentValues values = new ContentValues();
        // The name carries the current milliseconds, so saves made in different milliseconds get
        // different names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "chat_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        final Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The media store gave no entry, so there is nothing to write to.
        if (uri == null)
            return;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality of 100 does not change the output; the toast appears
            // only when compress succeeds.
            if (out != null && image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                Toast.makeText(context, StringRes.chat_picture_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException ignored) {
        }
    }
}
