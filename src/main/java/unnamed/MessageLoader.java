/*
 * Wraps the ChatRepository calls that load a dialog's messages, and finds where the unread
 * messages begin.
 */
package unnamed;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;

/**
 * Brings a dialog's messages into the chat engine; the engine reports them through the event bus
 * (channel 1020).
 */
public class MessageLoader {
    private final ChatRepository repository;

    public MessageLoader(ChatRepository repository) {
        this.repository = repository;
    }

    /** Opens the dialog in the engine, which loads its newest messages. */
    public void refresh(long dialogId) {
        repository.selectDialog(dialogId);
    }

    /** Loads the engine's data again. */
    public void reload(long dialogId) {
        repository.selectDialog(dialogId);
        repository.reloadData();
    }

    /**
     * The last message read and the list position of the oldest unread one (positions count from
     * the newest message; -1 when all are read), or null for an unknown dialog.
     */
    public UnreadInfo getUnreadInfo(long dialogId) {
        ChatDialog dialog = repository.getDialogById(dialogId);
        if (dialog == null) {
            return null;
        }
        // Index 0 is the newest message, so the scan runs from newest to oldest.
        int count = (int) repository.getMessagesCount(dialogId);
        int unread = 0;
        while (unread < count) {
            ChatMessage message = repository.getMessageAt(dialogId, unread);
            // Stops at the first message whose id is at or below lastAccess, or at a missing
            // message; every id above lastAccess counts as unread.
            if (message == null || message.id <= dialog.lastAccess) {
                break;
            }
            unread++;
        }
        // With three unread messages, unread is 3 and the result is position 2, the oldest of
        // them; with none, the result is -1.
        return new UnreadInfo(dialog.lastAccess, unread - 1);
    }
}
