/*
 * Groups the actions the message menu can run outside its own screen.
 */
package unnamed;

import net.syronix.channels.ChatMessage;

/**
 * What the message menu does beyond its screen. A report goes to the chat server, which the
 * engine offers no call for: it has no local step.
 */
public class MessageActions {
    /**
     * Returns nothing, so callers get neither a result nor an error.
     */
    public void report(ChatMessage message) {
    }
}
