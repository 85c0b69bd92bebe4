/*
 * Whether the user may reply comes entirely from ChatAvailability.isAvailable, so the two always
 * agree for the same dialog.
 */
package unnamed;

import net.syronix.channels.ChatDialog;

/**
 * What the user may do in a dialog: reply only where they may write.
 */
public final class DialogPermissions {
    private DialogPermissions() {}

    public static boolean canReply(ChatDialog dialog) {
        return ChatAvailability.isAvailable(dialog);
    }
}
