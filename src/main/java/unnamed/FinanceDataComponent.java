/*
 * Holds one injection method for FinanceDataFragment, which the implementing component uses to
 * fill that fragment's injected fields.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.FinanceDataFragment;

/**
 * Injects the registration's finances screen; the application's component implements it.
 */
public interface FinanceDataComponent {
    void inject(FinanceDataFragment fragment);
}
