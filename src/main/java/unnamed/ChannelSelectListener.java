package unnamed;

import net.syronix.channels.ChatActivityBase;

/**
 * Implementations receive the chat activity through select and return nothing.
 */
public interface ChannelSelectListener {
    void select(ChatActivityBase activity);
}
