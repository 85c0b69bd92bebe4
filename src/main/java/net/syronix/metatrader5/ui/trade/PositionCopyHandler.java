/*
 * Opens a new-order screen prefilled from a tapped position. It validates the position, its symbol
 * info, a connection status of 4 and trading permission, then builds a copy-mode action. On
 * hedging accounts outside FIFO mode, the copy's stop-loss and take-profit are dropped.
 */
package net.syronix.metatrader5.ui.trade;

import android.os.Bundle;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5np.R;

import unnamed.NavigationController2;

public class PositionCopyHandler {
    private final NavigationController2 navigator;

    public PositionCopyHandler(NavigationController2 navigator) {
        this.navigator = navigator;
    }

    public void openPositionCopy(String symbol, long tapPositionId) {
        Terminal terminal = Terminal.peekInstance();
        if (terminal != null) {
            TradePosition position = terminal.tradePositionGet(symbol, tapPositionId);
            if (position != null) {
                SymbolInfo symbolInfo = terminal.symbolsInfo(symbol);
                // validate
                if (symbolInfo != null) {
                    // Every failed check returns silently, with no navigation.
                    if (terminal.networkConnectionStatus() != 4) {
                        return;
                    }
                    if (!terminal.tradeAllowed()) {
                        return;
                    }
                    TradeAction copyAction = TradeAction.fromPosition(position, symbolInfo);
                    if (terminal.tradeAllowedHedge() && !terminal.tradeIsFIFOMode()) {
                        copyAction.sl = 0.0;
                        copyAction.tp = 0.0;
                    }
                    // Zeroing both position fields detaches the copy from the source ticket;
                    // clearLimitsForAction later looks up position 0.
                    copyAction.position = 0;
                    copyAction.position_by = 0;
                    Bundle args = new OrderFragment.Builder()
                            .forCopy(copyAction)
                            .setParentFragment(R.id.nav_trade)
                            .build();
                    navigator.navigate(R.id.content, R.id.nav_order, args);
                }
            }
        }
    }
}
