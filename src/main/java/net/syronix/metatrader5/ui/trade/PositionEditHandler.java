/*
 * Opens the order screen to edit an existing position. After the same position, symbol-info,
 * connection-status-4 and trading-permission checks as the other handlers, it builds an action
 * from the position, sets action code 6 and passes it in modify mode.
 */
package net.syronix.metatrader5.ui.trade;

import android.os.Bundle;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5np.R;

import unnamed.NavigationController2;

public class PositionEditHandler {
    private final NavigationController2 navigator;

    public PositionEditHandler(NavigationController2 navigator) {
        this.navigator = navigator;
    }

    public void openPositionEdit(String symbol, long tapPositionId) {
        Terminal terminal = Terminal.peekInstance();
        if (terminal != null) {
            TradePosition position = terminal.tradePositionGet(symbol, tapPositionId);
            if (position != null) {
                SymbolInfo symbolInfo = terminal.symbolsInfo(symbol);
                // validate
                if (symbolInfo != null) {
                    // Any failed check returns without navigating or any message.
                    if (terminal.networkConnectionStatus() != 4) {
                        return;
                    }
                    if (!terminal.tradeAllowed()) {
                        return;
                    }
                    TradeAction orderAction = TradeAction.fromPosition(position, symbolInfo);
                    // Code 6 is one of the two codes for which submitTrade does not save the
                    // volume as the new default.
                    orderAction.action = 6;
                    Bundle args = new OrderFragment.Builder()
                            .forModify(orderAction)
                            .setParentFragment(R.id.nav_trade)
                            .build();
                    navigator.navigate(R.id.content, R.id.nav_order, args);
                }
            }
        }
    }
}
