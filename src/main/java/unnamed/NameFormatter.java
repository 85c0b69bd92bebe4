/*
 * Static helper with no state; a null user yields an empty string.
 */
package unnamed;

import net.syronix.channels.ChatUser;

/**
 * The name a message shows for its author: the user's name, else their login.
 */
public final class NameFormatter {
    private NameFormatter() {}

    public static String format(ChatUser user) {
        if (user == null)
            return "";
        // An empty name counts as missing, and the login is then returned as is, even when it is
        // null.
        return user.name != null && !user.name.isEmpty() ? user.name : user.login;
    }
}
