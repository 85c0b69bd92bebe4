/*
 * Gets a MIME type from the file's extension, wraps the file in a FileProvider content URI with
 * read permission granted, and starts a viewer only after checking that one resolves.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a file of the app's caches in an application that shows its type, through the app's
 * FileProvider (authority: the package name).
 */
public class FileVerifier {
    /**
     * False when the file is outside what the provider shares or no application opens its type.
     */
    public boolean openFile(File file, Context context) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, type == null ? "*/*" : type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Checking resolveActivity first turns an unhandled type into false without starting
            // anything.
            if (intent.resolveActivity(context.getPackageManager()) == null)
                return false;
            context.startActivity(intent);
            return true;
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            return false;
        }
    }
}
