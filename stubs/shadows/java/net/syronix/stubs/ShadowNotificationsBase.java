package net.syronix.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.channels.LastMessage;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PushDialogItem;
import net.syronix.channels.PushMessage;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the natives of the notification store (see NativeCore): it keeps the push
 * notifications the app adds, oldest first. A message's title is its group, under which the lists
 * show it, and its author; its type is its category. It counts and marks the unread ones per group,
 * deletes, searches groups and texts, and reports each new message on channel 1020 (6), as the
 * chat engine does a new chat message. Static: reset() runs from NativeCore.reset().
 */
@Implements(value = NotificationsBase.class, isInAndroidSdk = false)
public class ShadowNotificationsBase {
    private static final class Message {
        long id;
        long time;
        int type;
        String group;
        String text;
        boolean read;
    }

    private static final List<Message> messages = new ArrayList<>();
    private static final List<Message> filtered = new ArrayList<>();

    public static synchronized void reset() {
        messages.clear();
        filtered.clear();
    }

    private static PushMessage record(Message m) {
        return m == null ? null : new PushMessage(m.id, m.type, m.group, m.group, m.text, m.time);
    }

    private static Message find(long id) {
        for (Message m : messages)
            if (m.id == id)
                return m;
        return null;
    }

    private static List<Message> inGroup(String group) {
        List<Message> found = new ArrayList<>();
        for (Message m : messages)
            if (m.group.equals(group))
                found.add(m);
        return found;
    }

    private static boolean matches(String text, String query) {
        return text != null && query != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /** A group's row: its newest message, and the category of that message. */
    private static PushDialogItem groupItem(String group, Message shown) {
        return new PushDialogItem(group, group, shown.type, new LastMessage(shown.id, shown.text, shown.time));
    }

    /** The groups, each with its newest message, newest group first. */
    private static List<PushDialogItem> groups() {
        Map<String, Message> newest = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--)
            newest.putIfAbsent(messages.get(i).group, messages.get(i));
        List<PushDialogItem> items = new ArrayList<>();
        for (Map.Entry<String, Message> group : newest.entrySet())
            items.add(groupItem(group.getKey(), group.getValue()));
        return items;
    }

    /** The rows the chat list shows for the notification groups. */
    static synchronized List<PushDialogItem> groupItems() {
        return groups();
    }

    @Implementation
    protected boolean baseInitialize(String path, boolean killOld) {
        synchronized (ShadowNotificationsBase.class) {
            if (killOld)
                reset();
        }
        return NativeCore.loadBase("notifications", path);
    }

    @Implementation
    protected void baseShutdown() {
        NativeCore.shutdownBase("notifications");
    }

    /** False for an id the store holds already. */
    @Implementation
    protected boolean add(long id, long absInsertionDate, int type, String title, String payload) {
        synchronized (ShadowNotificationsBase.class) {
            if (find(id) != null || title == null)
                return false;
            Message m = new Message();
            m.id = id;
            m.time = absInsertionDate;
            m.type = type;
            m.group = title;
            m.text = payload;
            int at = messages.size();
            while (at > 0 && messages.get(at - 1).time > m.time)
                at--;
            messages.add(at, m);
        }
        Publisher.pumpMessage(1020, 6, 0, null);
        return true;
    }

    @Implementation
    protected int total() {
        synchronized (ShadowNotificationsBase.class) {
            return messages.size();
        }
    }

    @Implementation
    protected PushMessage getByPosition(int position, String group) {
        synchronized (ShadowNotificationsBase.class) {
            List<Message> found = inGroup(group);
            return position >= 0 && position < found.size() ? record(found.get(position)) : null;
        }
    }

    @Implementation
    protected PushMessage getById(long id) {
        synchronized (ShadowNotificationsBase.class) {
            return record(find(id));
        }
    }

    @Implementation
    protected int getCountInGroup(String group) {
        synchronized (ShadowNotificationsBase.class) {
            return inGroup(group).size();
        }
    }

    @Implementation
    protected int getUnreadCount(String group) {
        synchronized (ShadowNotificationsBase.class) {
            int count = 0;
            for (Message m : inGroup(group))
                if (!m.read)
                    count++;
            return count;
        }
    }

    @Implementation
    protected void markCategoryAsRead(String group) {
        synchronized (ShadowNotificationsBase.class) {
            for (Message m : inGroup(group))
                m.read = true;
        }
    }

    @Implementation
    protected void markMessageAsRead(long id) {
        synchronized (ShadowNotificationsBase.class) {
            Message m = find(id);
            if (m != null)
                m.read = true;
        }
    }

    @Implementation
    protected boolean delete(long id) {
        synchronized (ShadowNotificationsBase.class) {
            return messages.remove(find(id));
        }
    }

    @Implementation
    protected void deleteAllInGroup(String group) {
        synchronized (ShadowNotificationsBase.class) {
            messages.removeAll(inGroup(group));
        }
    }

    @Implementation
    protected void deleteAll() {
        reset();
    }

    @Implementation
    protected PushDialogItem getGroup(String group) {
        synchronized (ShadowNotificationsBase.class) {
            List<Message> found = inGroup(group);
            return found.isEmpty() ? null : groupItem(group, found.get(found.size() - 1));
        }
    }

    @Implementation
    protected PushDialogItem[] getAllGroups() {
        return groupItems().toArray(new PushDialogItem[0]);
    }

    @Implementation
    protected boolean searchGroups(String query, List<PushDialogItem> results) {
        for (PushDialogItem group : groupItems())
            if (matches(group.getTitle(), query))
                results.add(group);
        return true;
    }

    /** Each message whose text has the query, as a row of its group showing that message. */
    @Implementation
    protected boolean searchMessages(String query, List<PushDialogItem> results) {
        synchronized (ShadowNotificationsBase.class) {
            for (int i = messages.size() - 1; i >= 0; i--)
                if (matches(messages.get(i).text, query))
                    results.add(groupItem(messages.get(i).group, messages.get(i)));
        }
        return true;
    }

    /** The messages whose text has the part, newest first, for filteredCount and getFiltered. */
    @Implementation
    protected void filter(String messagePart) {
        synchronized (ShadowNotificationsBase.class) {
            filtered.clear();
            for (int i = messages.size() - 1; i >= 0; i--)
                if (matches(messages.get(i).text, messagePart))
                    filtered.add(messages.get(i));
        }
    }

    @Implementation
    protected int filteredCount() {
        synchronized (ShadowNotificationsBase.class) {
            return filtered.size();
        }
    }

    @Implementation
    protected PushMessage getFiltered(int position) {
        synchronized (ShadowNotificationsBase.class) {
            return position >= 0 && position < filtered.size() ? record(filtered.get(position)) : null;
        }
    }
}
