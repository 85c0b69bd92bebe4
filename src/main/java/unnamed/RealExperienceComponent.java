/*
 * Declares the one injection method that fills the experience fragment.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.RealExperienceFragment;

/**
 * Injects the registration's experience screen; the application's component implements it.
 */
public interface RealExperienceComponent {
    void inject(RealExperienceFragment fragment);
}
