/*
 * Extends AttachmentSource around a delegate and answers the file name and MIME type of one uri
 * from the ContentResolver.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * A picked file as its content provider describes it.
 */
class UriAttachmentSource extends AttachmentSource {
    private final Context context;
    private final Uri uri;

    UriAttachmentSource(AttachmentSource delegate, Context context, Uri uri) {
        super(delegate);
        this.context = context;
        this.uri = uri;
    }

    /**
     * The display name the provider gives, or the last part of the uri.
     */
    @Override
    public String getFileName() {
        // Asks only for DISPLAY_NAME; try-with-resources closes the cursor, and a null cursor, no
        // row or a null name fall through to the uri below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        // This can itself be null for a uri without a path.
        return uri.getLastPathSegment();
    }

    @Override
    public String getMimeType() {
        // Null when the provider reports no type.
        return context.getContentResolver().getType(uri);
    }
}
