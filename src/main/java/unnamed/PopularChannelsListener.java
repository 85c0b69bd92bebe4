package unnamed;

import net.syronix.channels.PopularChannelsFragment;

/**
 * Receives the popular channels fragment through bindFragment and returns nothing.
 */
public interface PopularChannelsListener {
    void bindFragment(PopularChannelsFragment fragment);
}
