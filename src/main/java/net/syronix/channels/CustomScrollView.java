/*
 * A ScrollView that can be given a vertical offset to start at. setStartPosition posts the scroll
 * to the UI queue, so it runs after pending layout rather than at once.
 */
package net.syronix.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The message menu's scroll view: it can open scrolled to a given position.
 */
public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartPosition(int y) {
        post(() -> scrollTo(0, y));
    }
}
