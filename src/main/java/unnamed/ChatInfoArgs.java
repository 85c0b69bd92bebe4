package unnamed;

import android.os.Bundle;

/**
 * The arguments of the chat info sheet: the chat.
 */
public class ChatInfoArgs extends BaseBottomSheet {
    private final long chatId;

    public ChatInfoArgs(long chatId) {
        this.chatId = chatId;
    }

    @Override
    public Bundle toBundle() {
        final Bundle args = new Bundle();
        args.putLong("chat_id", chatId);
        return args;
    }
}
