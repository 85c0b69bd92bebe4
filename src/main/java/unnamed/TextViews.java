/*
 * Helpers for list row text views: setText hides the view for null or empty text, setTextRes goes
 * through setText, and setIcon sets only the start drawable.
 */
package unnamed;

import android.widget.TextView;

/**
 * Fills a text view of a list row: an empty text hides it, an icon goes before the text.
 */
public final class TextViews {
    private TextViews() {}

    public static void setText(TextView view, String text) {
        view.setVisibility(text == null || text.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        view.setText(text);
    }

    public static void setTextRes(TextView view, int textRes) {
        setText(view, view.getContext().getString(textRes));
    }

    /** iconRes null takes the icon away. */
    public static void setIcon(TextView view, Integer iconRes) {
        // Resource 0 clears that drawable; the other three sides are always cleared as well.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes == null ? 0 : iconRes, 0, 0, 0);
    }
}
