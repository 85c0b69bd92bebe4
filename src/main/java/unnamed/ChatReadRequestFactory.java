package unnamed;

public class ChatReadRequestFactory {
    public ChatReadRequestFactory() {
    }

    /**
     * Build the read event for the given chat type.
     * @param chatType - type of the chat
     * @return - event
     */
    public TrackedEvent createReadRequest(int chatType) {
        String name;

        switch (chatType) {
            case 2:
                name = "Chat Group Message Read";
                break;
            case 3:
                name = "Chat Channel Message Read";
                break;
            default:
                name = "Chat Message Read";
        }

        return new TrackedEvent(name);
    }
}
