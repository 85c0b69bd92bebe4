package net.syronix.stubs;

import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalObject;

/**
 * Stand-in for the natives of TerminalObject (see NativeCore). No native is
 * stood in for yet: each returns 0, false or null.
 */
@Implements(value = TerminalObject.class, isInAndroidSdk = false)
public class ShadowTerminalObject extends ShadowTerminalNews {
    // The natives of this class that a job reaches are stood in for here.
}
