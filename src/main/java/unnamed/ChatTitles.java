/*
 * Pure static helpers that turn a ChatDialog into display strings; nothing is cached, so each call
 * reads the dialog's fields afresh.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;

import net.syronix.channels.ChatDialog;
import net.syronix.metatrader5np.R;

/**
 * What a chat's row and header call it and its last message.
 */
public final class ChatTitles {
    private ChatTitles() {}

    public static String titleOf(ChatDialog chat) {
        return chat == null || chat.name == null ? "" : chat.name;
    }

    /** The text of the last message; a message of another kind than text (titleType 0) is named. */
    public static String getLastMessageText(ChatDialog dialog, Resources resources) {
        // Any non-zero titleType yields the attachment string whatever titleMessage holds; dialog
        // must not be null here, unlike in titleOf.
        if (dialog.titleType != 0)
            return resources.getString(R.string.chat_attachment);
        // Both null and empty text come back as null, so callers test one case.
        return TextUtils.isEmpty(dialog.titleMessage) ? null : dialog.titleMessage;
    }
}
