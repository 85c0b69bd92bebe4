/*
 * Opens the close-by order screen for a tapped position. It looks up the position and its symbol
 * info, builds a copy-mode TradeAction from them with the trade screen recorded as parent, and
 * navigates to the close-by destination.
 */
package net.syronix.metatrader5.ui.trade;

import android.os.Bundle;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5np.R;

import unnamed.NavigationController2;

public class CloseByHandler {
    private final NavigationController2 navigator;

    public CloseByHandler(NavigationController2 navigator) {
        this.navigator = navigator;
    }

    public void openCloseBy(String symbol, long tapPositionId) {
        Terminal terminal = Terminal.peekInstance();
        if (terminal != null) {
            TradePosition position = terminal.tradePositionGet(symbol, tapPositionId);
            if (position != null) {
                SymbolInfo symbolInfo = terminal.symbolsInfo(symbol);
                // validate
                if (symbolInfo != null) {
                    // A missing position or symbol info, a connection status other than 4, or
                    // disallowed trading each return without navigating or any message.
                    if (terminal.networkConnectionStatus() != 4) {
                        return;
                    }
                    if (!terminal.tradeAllowed()) {
                        return;
                    }
                    TradeAction copyAction = TradeAction.fromPosition(position, symbolInfo);
                    Bundle args = new OrderFragment.Builder()
                            .forCopy(copyAction)
                            .setParentFragment(R.id.nav_trade)
                            .build();
                    navigator.navigate(R.id.content, R.id.nav_order_close_by, args);
                }
            }
        }
    }
}
