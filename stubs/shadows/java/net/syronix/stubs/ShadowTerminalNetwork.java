package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalNetwork;

/**
 * Stand-in for the natives of TerminalNetwork (see NativeCore).
 */
@Implements(value = TerminalNetwork.class, isInAndroidSdk = false)
public class ShadowTerminalNetwork extends ShadowTerminalNative {
    @Implementation
    protected void networkInnerShutdown() {
        NativeCore.networkShutdowns++;
    }
}
