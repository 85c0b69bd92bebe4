/*
 * Sets the text even when it is null or empty before showing or hiding the view, so a reused row
 * never keeps old text.
 */
package unnamed;

import android.widget.TextView;

/**
 * Shows a message's text; an empty text hides its view (a message of attachments only).
 */
public final class BodyFormatter {
    private BodyFormatter() {}

    public static void apply(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
    }
}
