/*
 * Wraps the system clipboard service; copy replaces the primary clip with plain text.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a message's text on the system clipboard.
 */
public class Clipboard {
    private final Context context;

    public Clipboard(Context context) {
        this.context = context;
    }

    public void copy(String text) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service the text is silently dropped; the clip's label is null.
        if (clipboard != null)
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
