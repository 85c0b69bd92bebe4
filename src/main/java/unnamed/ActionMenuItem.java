/*
 * A MenuItem that also carries the ids of the message and the dialog it acts on.
 */
package unnamed;

/**
 * A message menu row: the message and dialog it acts on.
 */
public class ActionMenuItem extends MenuItem {
    private final long messageId;
    private final long dialogId;

    public ActionMenuItem(int id, int titleRes, int iconRes, int flags, long messageId, long dialogId) {
        super(id, titleRes, iconRes, flags);
        this.messageId = messageId;
        this.dialogId = dialogId;
    }

    public ActionMenuItem(int id, int titleRes, int iconRes, int flags, int moreFlags, long messageId, long dialogId) {
        // The extra flags are OR-ed into flags before delegating: flags 1 with moreFlags 4 are
        // stored as 5.
        this(id, titleRes, iconRes, flags | moreFlags, messageId, dialogId);
    }

    public long getMessageId() {
        return messageId;
    }

    public long getDialogId() {
        return dialogId;
    }
}
