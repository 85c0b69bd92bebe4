/*
 * Unread badge whose visibility follows both the row's visible flag and the unread count.
 */
package net.syronix.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The unread badge of a chat list row: the number of unread messages, hidden when there are none.
 */
public class ChatDialogStateView extends AppCompatTextView {
    public ChatDialogStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** chat null (gone from the engine) shows nothing; currentUserId and visible are the row's. */
    public void setState(ChatDialog chat, long currentUserId, boolean visible) {
        setUnreadCount(chat == null ? 0 : chat.unreadCount, visible);
    }

    public void setUnreadCount(int count, boolean visible) {
        setText(String.valueOf(count));
        // The text is set even when hidden: a count of 0 or visible false gives GONE, while count
        // 3 with visible true shows "3".
        setVisibility(visible && count > 0 ? View.VISIBLE : View.GONE);
    }
}
