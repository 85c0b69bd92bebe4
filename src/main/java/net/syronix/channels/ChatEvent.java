/*
 * Pairs an event type with optional data for the chat screen. The private constructor forces
 * creation through of, which leaves data null, or through withData.
 */
package net.syronix.channels;

/**
 * What the chat screen's view model tells the screen, with its data.
 */
public class ChatEvent {
    public enum EventType {
        LOADING,
        UPDATE_DIALOGS,
        UPDATE_TOOLBAR,
        UPDATE_UNREAD,
        UPDATE_SUBSCRIBE_STATE,
        UPDATE_CONTROL_STATE,
        CHAT_DELETE,
        FILE_UPLOAD_ERROR
    }

    public final EventType type;
    public final Object data;

    private ChatEvent(EventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static ChatEvent of(EventType type) {
        return new ChatEvent(type, null);
    }

    /**
     * Data can be any object, and its type depends on the event, so the receiver has to cast it.
     */
    public static ChatEvent withData(EventType type, Object data) {
        return new ChatEvent(type, data);
    }
}
