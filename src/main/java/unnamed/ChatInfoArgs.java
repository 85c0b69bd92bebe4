/*
 * Stores the chat id under chat_id, the key ChatInfoSheet reads in initViews.
 */
package unnamed;

import android.os.Bundle;

/**
 * The arguments of the chat info sheet: the chat.
 */
public class ChatInfoArgs extends BaseBottomSheet {
    public ChatInfoArgs(long chatId) {
        super(new Bundle());
        bundle.putLong("chat_id", chatId);
    }
}
