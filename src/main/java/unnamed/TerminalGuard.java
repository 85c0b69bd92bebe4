/*
 * Call ensureInitialized before code that needs the native library; it throws
 * IllegalStateException when MetaTrader5 reports the library not loaded.
 */
package unnamed;

import net.syronix.metatrader5.MetaTrader5;

/**
 * The trade screens read the terminal's natives: the native library must be loaded by then.
 */
public final class TerminalGuard {
    private TerminalGuard() {}

    public static void ensureInitialized() {
        if (!MetaTrader5.isNativeLoaded())
            throw new IllegalStateException("the terminal library is not loaded");
    }
}
