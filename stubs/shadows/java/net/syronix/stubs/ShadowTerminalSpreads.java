package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalSpreads;

/**
 * Stand-in for the natives of TerminalSpreads (see NativeCore).
 */
@Implements(value = TerminalSpreads.class, isInAndroidSdk = false)
public class ShadowTerminalSpreads extends ShadowTerminalObject {
    @Implementation
    protected boolean spreadsLoad(String filename) {
        return NativeCore.loadBase("spreads", filename);
    }

    @Implementation
    protected void spreadsBaseShutdown(boolean copy) {
        NativeCore.shutdownBase("spreads");
    }
}
