/*
 * Two ways to read a uri. open hands back a stream over the provider's file descriptor, which the
 * caller must close. read loads the whole content into memory and turns errors into null.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads what a content or file uri points to.
 */
public final class UriBytesReader {
    private UriBytesReader() {}

    /**
     * Null when the provider gives no descriptor; closing the stream closes the descriptor.
     */
    public static FileInputStream open(Uri uri, Context context) throws IOException {
        // Mode "r" opens read-only; a missing file throws FileNotFoundException, an IOException,
        // to the caller.
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        return descriptor == null ? null : new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
    }

    /**
     * All the bytes uri points to; null when it can't be read.
     */
    public static byte[] read(Uri uri, android.content.ContentResolver resolver) {
        try (java.io.InputStream in = resolver.openInputStream(uri)) {
            if (in == null)
                return null;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until the stream ends; the whole content is held in memory, so
            // a large file costs that much heap.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            // Read errors and missing permission both give null, so callers can't tell them apart
            // from a provider that gives no stream.
            return null;
        }
    }
}
