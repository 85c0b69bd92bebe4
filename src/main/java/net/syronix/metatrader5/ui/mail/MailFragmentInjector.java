/*
 * Writes the given FileVerifier directly into a MailFragment's package-visible field, with no
 * checks.
 */
package net.syronix.metatrader5.ui.mail;

import unnamed.FileVerifier;

public final class MailFragmentInjector {
    public static void injectFileVerifier(MailFragment fragment, FileVerifier theFileVerifier
        ) {
        fragment.fileVerifier = theFileVerifier;
    }
}
