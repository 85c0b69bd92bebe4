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
     * The last message read and the position of the first unread one (the message count when all
     * are read), or null for an unknown dialog.
     */
    public UnreadInfo getUnreadInfo(long dialogId) {
        ChatDialog dialog = repository.getDialogById(dialogId);
        if (dialog == null) {
            return null;
        }
        int count = (int) repository.getMessagesCount(dialogId);
        int position = 0;
        while (position < count) {
            ChatMessage message = repository.getMessageAt(dialogId, position);
            if (message != null && message.id > dialog.lastAccess) {
                break;
            }
            position++;
        }
        return new UnreadInfo(dialog.lastAccess, position);
    }
}
