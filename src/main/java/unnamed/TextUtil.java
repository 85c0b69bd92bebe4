/*
 * Null-tolerant text setter: a null view is skipped without error.
 */
package unnamed;

import android.widget.TextView;

/**
 * Text view helpers.
 */
public final class TextUtil {
    private TextUtil() {}

    /** Sets the text of a view that may be missing from the layout. */
    public static void setText(TextView view, CharSequence text) {
        if (view != null)
            view.setText(text);
    }
}
