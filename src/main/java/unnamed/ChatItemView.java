/*
 * Lays out one chat row in code: a name that takes the spare width, an unread count at the end,
 * and a one-pixel divider drawn over the children. setData fills the name and count from the
 * repository, setSubtitle appends to whatever name is shown, and the two flags switch the count
 * and the divider.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.NotificationsBase;

/**
 * A chat in a list of chats: its name and, when there are any, its unread messages.
 */
public class ChatItemView extends LinearLayout {
    private final ChatRepository repository;
    private final TextView name;
    private final TextView unread;

    public ChatItemView(Context context, ChatRepository repository, NotificationsBase notifications) {
        super(context);
        this.repository = repository;
        setOrientation(HORIZONTAL);
        // divider is declared below, but field initializers run before this body, so it already
        // exists here.
        divider.setColor(0xFFE0E0E0);
        setWillNotDraw(false);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) DeviceUtils.dpToPx(12);
        setPadding(padding, padding, padding, padding);
        name = new TextView(context);
        name.setTextSize(16);
        unread = new TextView(context);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(unread);
    }

    private boolean unreadMarkEnabled = true;

    public void setUnreadMarkEnable(boolean enabled) {
        unreadMarkEnabled = enabled;
    }

    private final Paint divider = new Paint();
    private boolean dividerVisible = true;

    /** The line between rows: a border under this one. */
    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bottom pixel row of the view, across its full width.
        if (dividerVisible)
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), divider);
    }

    /** A second line under the name, such as a channel's description. */
    public void setSubtitle(String subtitle) {
        // Appends to the current text, so calling it twice adds two lines, and a later setData
        // drops the subtitle; call it after setData.
        name.setText(subtitle == null || subtitle.isEmpty() ? name.getText() : name.getText() + "\n" + subtitle);
    }

    public void setData(ChatDialog chat) {
        name.setText(chat.name);
        int count = repository.getUnreadCount(chat.id);
        // A count of zero or a switched-off mark leaves the count empty; a switch made after
        // setData shows only on the next setData.
        unread.setText(unreadMarkEnabled && count > 0 ? String.valueOf(count) : "");
    }
}
