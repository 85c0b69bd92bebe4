package net.syronix.stubs;

import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalBooks;

/**
 * Stand-in for the natives of TerminalBooks (see NativeCore). No native is
 * stood in for yet: each returns 0, false or null.
 */
@Implements(value = TerminalBooks.class, isInAndroidSdk = false)
public class ShadowTerminalBooks extends ShadowTerminalMail {
    // The natives of this class that a job reaches are stood in for here.
}
