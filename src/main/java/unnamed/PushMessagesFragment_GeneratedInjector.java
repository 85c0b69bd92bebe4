/*
 * Declares the one method through which the push group list fragment receives its injected fields.
 */
package unnamed;

import net.syronix.channels.PushMessagesFragment;

/**
 * Hilt's entry point that injects the push group list.
 */
public interface PushMessagesFragment_GeneratedInjector {
    void injectPushMessagesFragment(PushMessagesFragment fragment);
}
