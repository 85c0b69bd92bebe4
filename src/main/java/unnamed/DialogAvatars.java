/*
 * Looks up the other user by the dialog's titleUser and returns that user's cached avatar; this
 * happens only for dialog type 1, and a null dialog or any other type gives null.
 */
package unnamed;

import net.syronix.channels.ChatDialog;

/**
 * The picture a dialog without its own avatar shows: a private chat shows the other user's.
 */
public final class DialogAvatars {
    private DialogAvatars() {}

    public static android.graphics.Bitmap fallbackAvatar(ChatRepository repository, ChatDialog dialog) {
        if (dialog == null || dialog.type != 1)
            return null;
        return repository.getCachedUserAvatar(repository.getUserById(dialog.titleUser));
    }
}
