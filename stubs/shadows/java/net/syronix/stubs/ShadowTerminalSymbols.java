package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalSymbols;

/**
 * Stand-in for the natives of TerminalSymbols (see NativeCore).
 */
@Implements(value = TerminalSymbols.class, isInAndroidSdk = false)
public class ShadowTerminalSymbols extends ShadowTerminalCertificates {
    /**
     * The symbols and groups come from the market data, not from these files.
     */
    @Implementation
    protected boolean symbolsLoad(String filename, String symbols) {
        return NativeCore.market() != null && NativeCore.loadBase("symbols", filename);
    }

    @Implementation
    protected void symbolsBaseShutdown() {
        NativeCore.shutdownBase("symbols");
    }
}
