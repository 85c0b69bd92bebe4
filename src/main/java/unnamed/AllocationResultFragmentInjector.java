/*
 * One injection call that supplies the allocation result screen with its dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.AllocationResultFragment;

/**
 * Injects the allocation result screen; the application's component implements it.
 */
public interface AllocationResultFragmentInjector {
    void injectAllocationResultFragment(AllocationResultFragment fragment);
}
