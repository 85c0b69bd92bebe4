/*
 * Turns a push's string extras into a notification. Numbers are parsed leniently, the title
 * decides both the category and the author shown, and a chat push waits for the repository's
 * callback. Any other push is shown only after the store accepts it.
 */
package unnamed;

import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;

import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PushMessage;

/**
 * Handles a push as the job (PushJobService) or the intent service hands it on, from the data the
 * push carried: "title" (its category and group, or chat: see CategoryResolver), "text", "id",
 * "time" (ms), and for a chat "chat_id" and "sender". A chat's push is shown as the chat's
 * notification, once the chat says whether the user may reply there; any other push is kept in the
 * notification store under its group, and shown as the store keeps it. A push with no text or an
 * id the store holds already shows nothing.
 */
public class JobHandler implements PushServiceDependency {
    private final NotificationsBase notifications;
    private final PushNotifier notifier;
    private final ChatRepository chat;

    public JobHandler(NotificationsBase notifications, PushNotifier notifier, ChatRepository chat) {
        this.notifications = notifications;
        this.notifier = notifier;
        this.chat = chat;
    }

    /**
     * Null, blank or malformed values give the default. Surrounding spaces are trimmed first, so "
     * 42 " parses as 42.
     */
    private static long parse(String value, long defValue) {
        try {
            return value == null ? defValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** Always done at once: the chat's answer, when it comes later, shows the notification itself. */
    @Override
    public boolean handle(PersistableBundle extras, Context context) {
        final String title = extras.getString("title");
        final String text = extras.getString("text");
        if (TextUtils.isEmpty(text))
            return true;
        // A missing or bad time becomes the moment of handling.
        final long time = parse(extras.getString("time"), System.currentTimeMillis());
        // A missing or bad id falls back to the time. Two such pushes in the same millisecond
        // therefore share an id.
        final long id = parse(extras.getString("id"), time);
        final NotificationCategory category = CategoryResolver.resolve(title);
        final String author = ChatTitleFormatter.formatTitle(title, extras.getString("sender"), null);
        if (category == NotificationCategory.CHAT) {
            // A missing or bad chat id becomes 0.
            final long chatId = parse(extras.getString("chat_id"), 0);
            // The message carries the category's ordinal and the chat id as text. The callback,
            // possibly later, shows it under that chat id with the reply permission it received.
            chat.checkReplyAllowed(chatId, new PushMessage(id, category.ordinal(), String.valueOf(chatId), author, text, time),
                    (message, replyAllowed) -> notifier.showNotification(context, chatId, message, replyAllowed, null));
        } else if (notifications.add(id, time, category.ordinal(), author, text)) {
            // Non-chat pushes use 0 in the chat id slot and never allow a reply. What is shown is
            // the stored message read back by id.
            notifier.showNotification(context, 0, notifications.getById(id), false, null);
        }
        return true;
    }
}
