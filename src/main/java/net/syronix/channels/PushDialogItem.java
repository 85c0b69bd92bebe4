/*
 * Describes one notification group for the dialog list: its title, group name, category and last
 * message. The category is converted once, in the constructor, from its integer code.
 */
package net.syronix.channels;

import unnamed.NotificationCategory;

public class PushDialogItem implements DialogItem {
    private final String title;
    private final String group;
    private final NotificationCategory category;
    private final LastMessage lastMessage;

    @Override
    public String getTitle() {
        return title;
    }


    public PushDialogItem(final String title,
                          final String group,
                          final int category,
                          final LastMessage lastMessage) {
        this.title = title;
        this.group = group;
        // Converted once here, so getCategory returns whatever fromCode produced for this code.
        this.category = NotificationCategory.fromCode(category);
        this.lastMessage = lastMessage;
    }

    public NotificationCategory getCategory() {
        return category;
    }

    public String getGroup() {
        return group;
    }


    public LastMessage getLastMessage() {
        return lastMessage;
    }
}
