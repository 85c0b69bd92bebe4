/*
 * Drives a scroll-to-newest button and its unread badge from three inputs: whether the list can
 * scroll, the first visible position, and the oldest unread position. Positions count from the
 * newest message at 0. setUnreadPosition should come before setFirstVisiblePosition, because the
 * badge is computed only when the first visible position is set.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The button over the newest end of a chat: shown while newer messages are out of sight, with the
 * number of unread ones among them; a tap goes to the newest.
 */
public class ScrollDownButton {
    private final View container;
    private final TextView counter;
    /**
     * -1 means there are no unread messages, which makes the badge count 0.
     */
    private int unreadPosition = -1;

    public ScrollDownButton(Activity activity, View root) {
        container = root.findViewById(ViewIds.scroll_down_container);
        counter = root.findViewById(ViewIds.unread_counter);
        // The button starts hidden until setCanScroll(true) is called.
        container.setVisibility(View.GONE);
    }

    public ScrollDownButton setListener(Runnable listener) {
        container.findViewById(ViewIds.scroll_down_button).setOnClickListener(v -> listener.run());
        return this;
    }

    public View getView() {
        return container;
    }

    /** canScroll: newer messages lie below the visible ones. */
    public void setCanScroll(boolean canScroll) {
        container.setVisibility(canScroll ? View.VISIBLE : View.GONE);
    }

    /** The unread messages below the first visible one are counted on the badge. */
    public void setFirstVisiblePosition(int position) {
        // Unread messages occupy positions 0 to unreadPosition, so there are unreadPosition + 1 of
        // them. For example, with unreadPosition 4 and first visible 3, min(3, 5) gives 3. With
        // unreadPosition -1, min(position, 0) gives 0.
        final int unread = Math.min(position, unreadPosition + 1);
        counter.setText(String.valueOf(unread));
        // A count of zero hides the badge while the button itself stays as setCanScroll left it.
        counter.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /** The list position of the oldest unread message, -1 for none. */
    public void setUnreadPosition(int position) {
        unreadPosition = position;
    }
}
