/*
 * Declares the two injection entry points a dependency-injection component provides for chat
 * fragments, one per fragment base type.
 */
package unnamed;

import net.syronix.channels.BaseChatFragment;
import net.syronix.channels.BaseFragment;

/**
 * The component's part that injects the chat screens built on BaseChatFragment and on the chat BaseFragment.
 */
public interface ChatFragmentComponent {
    void injectBaseChatFragment(BaseChatFragment fragment);

    void injectChatFragment(BaseFragment fragment);
}
