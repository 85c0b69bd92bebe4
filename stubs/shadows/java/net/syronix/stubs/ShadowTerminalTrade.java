package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalTrade;

/**
 * Stand-in for the natives of TerminalTrade (see NativeCore).
 */
@Implements(value = TerminalTrade.class, isInAndroidSdk = false)
public class ShadowTerminalTrade extends ShadowTerminalSelected {
    @Implementation
    protected boolean tradeLoad(String filename) {
        return NativeCore.loadBase("trade", filename);
    }

    @Implementation
    protected void tradeBaseShutdown(boolean copy) {
        NativeCore.shutdownBase("trade");
    }

    @Implementation
    protected boolean tradeHistoryPeriod(int type, long from, long to) {
        NativeCore.historyPeriod = type;
        NativeCore.historyFrom = from;
        NativeCore.historyTo = to;
        return true;
    }

    @Implementation
    protected boolean tradeHistorySort(int type, int mode, boolean descending) {
        if (type < 0 || type >= NativeCore.historySortMode.length)
            return false;
        NativeCore.historySortMode[type] = mode;
        NativeCore.historySortDescending[type] = descending;
        return true;
    }

    @Implementation
    protected int tradeHistorySortMode(int type) {
        return NativeCore.historySortMode[type];
    }

    @Implementation
    protected boolean tradeHistorySortDirection(int type) {
        return NativeCore.historySortDescending[type];
    }

    // ---- one-click trading (NativeCore.oneClickAccepted)

    @Implementation
    protected void acceptOneClickTradingDisclaimer(boolean value) {
        NativeCore.oneClickAccepted = value;
    }

    @Implementation
    protected boolean isOneClickTradingDisclaimerAccepted() {
        return NativeCore.oneClickAccepted;
    }
}
