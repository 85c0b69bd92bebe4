/*
 * Declares one injection entry point that takes any BaseMenuFragment.
 */
package unnamed;

import net.syronix.channels.BaseMenuFragment;

/**
 * The component's part that injects the chat screens built on BaseMenuFragment.
 */
public interface FragmentComponent {
    void injectBaseMenuFragment(BaseMenuFragment fragment);
}
