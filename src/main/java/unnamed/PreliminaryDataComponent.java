/*
 * Declares the one injection method through which the address and documents fragment gets its
 * dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.PreliminaryDataFragment;

/**
 * Injects the registration's address and documents screen; the application's component implements it.
 */
public interface PreliminaryDataComponent {
    void inject(PreliminaryDataFragment fragment);
}
