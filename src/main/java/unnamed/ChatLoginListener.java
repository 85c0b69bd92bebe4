package unnamed;

import net.syronix.channels.ChatLoginDialog;

public interface ChatLoginListener {

    /**
     * Receives the chat login dialog.
     */
    void onChatLoginDialog(ChatLoginDialog dialog);

}
