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
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        return descriptor == null ? null : new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
    }
}
