/*
 * Returns the stored name, or an empty string when the dialog or its name is null, so callers
 * never get null.
 */
package unnamed;

import net.syronix.channels.ChatDialog;

/**
 * The name a dialog's avatar is drawn from (the engine names a private chat after the other user).
 */
public final class DialogNames {
    private DialogNames() {}

    public static String displayName(ChatDialog dialog) {
        return dialog == null || dialog.name == null ? "" : dialog.name;
    }
}
