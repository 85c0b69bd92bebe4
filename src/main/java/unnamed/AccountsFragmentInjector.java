/*
 * One injection call that supplies the accounts screen with its dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.AccountsFragment;

/**
 * Injects the accounts screen; the application's component implements it.
 */
public interface AccountsFragmentInjector {
    void injectAccountsFragment(AccountsFragment fragment);
}
