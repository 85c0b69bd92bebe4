/*
 * One injection call that supplies the account type screen with its dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.AccountTypeFragment;

/**
 * Injects the account type screen; the application's component implements it.
 */
public interface AccountTypeFragmentInjector {
    void injectAccountTypeFragment(AccountTypeFragment fragment);
}
