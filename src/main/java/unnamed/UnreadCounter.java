package unnamed;

import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PushDialogItem;

public class UnreadCounter {
    private final ChatRepository store;
    private final NotificationsBase notifications;

    public UnreadCounter(ChatRepository store, NotificationsBase notifications) {
        this.store = store;
        this.notifications = notifications;
    }

    /**
     * Unread chat messages plus one per notification group with any unread items, so a group adds
     * at most one whatever its count.
     */
    public final int countUnread() {
        int count = (int) store.getUnreadTotal((short) 0);
        for (PushDialogItem group : notifications.getAllGroups()) {
            if (notifications.getUnreadCount(group.getGroup()) > 0) {
                count++;
            }
        }
        return count;
    }
}
