/*
 * Declares the one injection method that fills the personal data fragment.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.PersonalDataFragment;

/**
 * Injects the registration's personal data screen; the application's component implements it.
 */
public interface PersonalDataComponent {
    void inject(PersonalDataFragment fragment);
}
