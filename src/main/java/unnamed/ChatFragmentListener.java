/*
 * Single-method callback that receives a ChatFragmentOld through onChatFragmentReady.
 */
package unnamed;

import net.syronix.channels.ChatFragmentOld;

public interface ChatFragmentListener {
    void onChatFragmentReady(ChatFragmentOld fragment);
}
