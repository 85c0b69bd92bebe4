/*
 * Chooses an analytics event name from the chat type and whether attachments were sent.
 */
package unnamed;

public class SendMessageEventFactory {
    /**
     * Build the send event for the given chat type, with or without attachments.
     */
    public TrackedEvent create(int chatType, boolean withAttachments) {
        String name;

        // Type 2 is a group and type 3 a channel, and any other value counts as a plain chat. For
        // example, create(3, true) gives "Chat Channel Message Send With Attachment".
        switch (chatType) {
            case 2:
                name = "Chat Group Message Send";
                break;
            case 3:
                name = "Chat Channel Message Send";
                break;
            default:
                name = "Chat Message Send";
        }

        return new TrackedEvent(withAttachments ? name + " With Attachment" : name);
    }
}
