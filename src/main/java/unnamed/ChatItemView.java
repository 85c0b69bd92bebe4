package unnamed;

import android.content.Context;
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
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) DeviceUtils.dpToPx(12);
        setPadding(padding, padding, padding, padding);
        name = new TextView(context);
        name.setTextSize(16);
        unread = new TextView(context);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(unread);
    }

    public void setData(ChatDialog chat) {
        name.setText(chat.name);
        int count = repository.getUnreadCount(chat.id);
        unread.setText(count > 0 ? String.valueOf(count) : "");
    }
}
