/*
 * A single-method contract that takes the broker search fragment to inject.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.BrokerSearchFragment;

/**
 * Injects the broker search; the application's component implements it.
 */
public interface BrokerSearchComponent {
    void inject(BrokerSearchFragment fragment);
}
