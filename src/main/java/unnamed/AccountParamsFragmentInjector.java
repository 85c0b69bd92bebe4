/*
 * One injection call that supplies the account parameters screen with its dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.AccountParamsFragment;

/**
 * Injects the account parameters screen; the application's component implements it.
 */
public interface AccountParamsFragmentInjector {
    void injectAccountParamsFragment(AccountParamsFragment fragment);
}
