/*
 * Declares the injection method that fills the login screen's fields.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.LoginFragment;

/**
 * Injects the login screen; the application's component implements it.
 */
public interface LoginComponent {
    void inject(LoginFragment fragment);
}
