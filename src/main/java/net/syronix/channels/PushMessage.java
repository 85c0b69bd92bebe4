/*
 * An immutable push record holding its id, category, group, author, payload and time.
 */
package net.syronix.channels;

import unnamed.NotificationCategory;

/**
 * One push notification as the notification store keeps it.
 */
public class PushMessage {
    private final long id;
    private final NotificationCategory category;
    private final String group;
    private final String author;
    private final String payload;
    private final long time;

    public PushMessage(long id, int category, String group, String author, String payload, long time) {
        this.id = id;
        // The category arrives as an int code and is converted once here, so getCategory returns
        // the NotificationCategory that fromCode gives for that code.
        this.category = NotificationCategory.fromCode(category);
        this.group = group;
        this.author = author;
        this.payload = payload;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public NotificationCategory getCategory() {
        return category;
    }

    public String getGroup() {
        return group;
    }

    public String getAuthor() {
        return author;
    }

    public String getPayload() {
        return payload;
    }

    public long getTime() {
        return time;
    }
}
