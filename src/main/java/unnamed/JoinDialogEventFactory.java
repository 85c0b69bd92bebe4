/*
 * Maps a chat type to its analytics event name: 3 is a channel, 2 is a group, and any other value
 * counts as a plain chat.
 */
package unnamed;

public class JoinDialogEventFactory {
    /**
     * Build the join event for the given chat type.
     */
    public TrackedEvent create(int chatType) {
        return new TrackedEvent(chatType == 3 ? "Chat Channel Join" : chatType == 2 ? "Chat Group Join" : "Chat Join");
    }
}
