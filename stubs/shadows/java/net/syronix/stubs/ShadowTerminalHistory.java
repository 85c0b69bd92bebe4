package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalHistory;

/**
 * Stand-in for the natives of TerminalHistory (see NativeCore).
 */
@Implements(value = TerminalHistory.class, isInAndroidSdk = false)
public class ShadowTerminalHistory extends ShadowTerminalTrade {
    @Implementation
    protected boolean historyInitialize(String userPath, int cacheSize) {
        return NativeCore.loadBase("history", userPath);
    }

    @Implementation
    protected boolean indicatorsInitialize(String userPath) {
        return NativeCore.loadBase("indicators", userPath);
    }

    @Implementation
    protected boolean chartLoad(String path) {
        return NativeCore.loadBase("charts", path);
    }

    @Implementation
    protected void historyBaseShutdown() {
        NativeCore.shutdownBase("history");
        NativeCore.shutdownBase("indicators");
        NativeCore.shutdownBase("charts");
    }
}
