/*
 * Decides write access from the dialog's own fields alone.
 */
package unnamed;

import net.syronix.channels.ChatDialog;

/**
 * Whether the user can write in a dialog: one they belong to with no restriction, and in a
 * channel only with writer rights.
 */
public final class ChatAvailability {
    private ChatAvailability() {}

    public static boolean isAvailable(ChatDialog dialog) {
        // Example: a channel with zero permissions but no writer right gives false; a dialog that
        // is not a channel, with zero permissions and not pre-subscribe, gives true.
        return dialog != null && dialog.permissions == 0 && !dialog.isPreSubscribe()
                && (!dialog.isChannel() || dialog.hasPermissionWriter());
    }
}
