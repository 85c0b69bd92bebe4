/*
 * Declares the single injection method through which the mail screen receives its dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.mail.MailFragment;

/**
 * Injects the mail screen; the application's component implements it.
 */
public interface MailFragment_GeneratedInjector {
    void injectMailFragment(MailFragment fragment);
}
