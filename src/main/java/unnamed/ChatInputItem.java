/*
 * Wraps one draft attachment so the input's list adapter can show it and hand it to the tap
 * listener.
 */
package unnamed;

/**
 * An attachment of the draft, as the row above the chat input shows it.
 */
public class ChatInputItem {
    private final Attachment attachment;

    public ChatInputItem(Attachment attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
