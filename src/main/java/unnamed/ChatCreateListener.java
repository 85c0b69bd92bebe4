/*
 * Single-method callback that receives a ChatCreateFragment through onChatCreated.
 */
package unnamed;

import net.syronix.channels.ChatCreateFragment;

public interface ChatCreateListener {
    void onChatCreated(ChatCreateFragment fragment);
}
