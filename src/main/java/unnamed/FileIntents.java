/*
 * Builds what the attachment pickers hand to other apps: a content URI the camera writes a photo
 * to, and a GET_CONTENT intent for picking files.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The intents and files of the chat's attachment pickers.
 */
public final class FileIntents {
    private FileIntents() {}

    /** A new file in the app's cache for the camera to write, shared through the FileProvider. */
    public static Uri createPhotoUri(Context context) {
        // The millisecond timestamp keeps names apart between calls; only the path is made here,
        // not the file.
        final File photo = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name, so a FileProvider with that authority must share the
        // cache directory, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName(), photo);
    }

    /** Picks one or more openable files of the MIME type. */
    public static Intent createPickIntent(String mimeType) {
        return new Intent(Intent.ACTION_GET_CONTENT)
                .setType(mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }
}
