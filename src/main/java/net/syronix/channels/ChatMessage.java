/*
 * Holds one dialog message as fixed fields plus an int of bit flags and lists of attachments and
 * tags. Pending and error states are read from flag bits, while the file and image checks scan the
 * attachments instead.
 */
package net.syronix.channels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TimedEntity;

/**
 * Dialog message contains data required to display messages.
 */
public class ChatMessage implements TimedEntity {
    public static final short MIME_NONE = 0;
    public static final short MIME_IMAGE = 1;
    public static final short MIME_VIDEO = 2;
    public static final short MIME_AUDIO = 3;

    /**
     * Each flag is a distinct power of two, so flags combine with | and are tested with &; for
     * example, 16 | 256 = 272 makes both isPending and isError true.
     */
    public static final int IS_REMOVER = 1;
    public static final int IS_DELETED = 2;
    public static final int HAS_ATTACHMENT = 4;
    public static final int IS_FILE = 8;
    public static final int IS_PENDING = 16;
    public static final int IS_HIDDEN = 32;
    public static final int IS_SERVICE = 64;
    public static final int IS_IMAGE = 128;
    public static final int NOT_SENT = 256;
    public static final int OVERRIDE = 512;

    public final long id;
    public final long dialogId;
    public final long author;
    public final long time;
    public final String payload;

    /**
     * Read only through the bit tests in isError and isPending.
     */
    private final int flags;
    private final List<MessageAttachment> attachments;
    private final List<MessageTag> tags;

    public ChatMessage(
            long id, long dialog, long owner, String payload, long time, int flags,
            MessageAttachment[] attachments, MessageTag[] tags) {
        this.id = id;
        this.dialogId = dialog;
        this.author = owner;
        this.time = time;
        this.payload = payload;
        this.flags = flags;
        // Null arrays become empty lists, so the getters never return null.
        if (attachments == null) {
            this.attachments = new ArrayList<>();
        } else {
            // Arrays.asList wraps the caller's array without copying: the list is fixed-size, add
            // or remove throws UnsupportedOperationException, and later writes to the array show
            // through.
            this.attachments = Arrays.asList(attachments);
        }
        if (tags == null) {
            this.tags = new ArrayList<>();
        } else {
            this.tags = Arrays.asList(tags);
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<MessageAttachment> getAttachments() {
        return this.attachments;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public List<MessageTag> getTags() {
        return this.tags;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    public final boolean isError() {
        return (this.flags & NOT_SENT) != 0;
    }

    /**
     * Looks only at the attachments, not the IS_FILE flag; with no attachments the answer is
     * false.
     */
    public boolean isFile() {
        for (MessageAttachment a : this.attachments) {
            if (a.isFile()) {
                return true;
            }
        }
        return false;
    }

    public boolean isImage() {
        // Likewise ignores the IS_IMAGE flag and returns false for an empty list.
        for (MessageAttachment att : this.attachments) {
            if (att.isImage()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPending() {
        return (this.flags & IS_PENDING) != 0;
    }
}
