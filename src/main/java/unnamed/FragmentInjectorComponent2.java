package unnamed;

import net.syronix.metatrader5.ui.mail.MailFragment;

/**
 * Injects the mail screen; the application's component implements it.
 */
public interface FragmentInjectorComponent2 {
    void injectMailFragment(MailFragment fragment);
}
