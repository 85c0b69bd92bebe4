/*
 * Joins the description, links and invite link in that order, skipping null or empty parts; a null
 * dialog gives an empty string.
 */
package unnamed;

import android.text.TextUtils;

import net.syronix.channels.ChatDialog;

/**
 * The information text of a dialog: its description, links and invite link, one a line.
 */
public final class DialogInfoFormatter {
    private DialogInfoFormatter() {}

    public static String format(ChatDialog dialog) {
        StringBuilder info = new StringBuilder();
        if (dialog != null) {
            for (String part : new String[] {dialog.description, dialog.links, dialog.inviteLink}) {
                if (!TextUtils.isEmpty(part)) {
                    // The separator is added only once text exists, so an empty description with
                    // links "a" and invite "b" gives "a\nb".
                    info.append(info.length() > 0 ? "\n" : "").append(part);
                }
            }
        }
        return info.toString();
    }
}
