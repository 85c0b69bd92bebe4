/*
 * Handles dialog events by looking dialogs up by id in a ChatRepository. It passes found dialogs
 * on to the repository, or builds a DialogReadState from their last access time and unread count.
 */
package unnamed;

import net.syronix.channels.ChatDialog;

public class ChatDialogStore implements ChatDialogHandler {

    private final ChatRepository dialogs;

    public ChatDialogStore(ChatRepository dialogs) {
        this.dialogs = dialogs;
    }

    @Override
    public void onDialogRemoved(long lid) {
        ChatDialog dialog = dialogs.getDialogById(lid);

        if (dialog != null) dialogs.canEditDialog(dialog);
    }

    @Override
    public DialogReadState getDialogInfo(long lid) {
        ChatDialog dialog;
        int count;

        // A dialog the repository reports as loaded gets no read state. An unknown dialog or a
        // negative lastAccess also gives null.
        if (dialogs.isDialogLoaded(lid)) return null;

        dialog = dialogs.getDialogById(lid);
        if (dialog == null || dialog.lastAccess < 0) return null;

        count = dialogs.getUnreadCount(lid);
        // One less than the stored unread count is reported, so 5 becomes 4, while 0 stays 0.
        if (count > 0) count--;

        return new DialogReadState(dialog.lastAccess, count);
    }

    @Override
    public void onDialogHidden(long lid) {
        ChatDialog dialog = dialogs.getDialogById(lid);

        if (dialog != null) dialogs.canDeleteDialog(dialog);
    }
}
