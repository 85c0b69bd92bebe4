/*
 * Base for attachment sources that report a file name and MIME type, each optionally wrapping
 * another source given to the constructor. fromUri creates a URI-backed source with no wrapped
 * source.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public abstract class AttachmentSource {
    private final AttachmentSource delegate;

    AttachmentSource(final AttachmentSource delegate) {
        this.delegate = delegate;
    }

    public static AttachmentSource fromUri(final Context context, final Uri uri) {
        return new UriAttachmentSource(null, context, uri);
    }

    public abstract String getFileName();
    public abstract String getMimeType();
}
