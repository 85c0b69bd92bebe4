/*
 * Opens the order screen to modify a pending order. It looks up the order by ticket, converts it
 * to a TradeAction, marks the action with code 7 and the order ticket, and passes it in modify
 * mode with the trade screen as parent.
 */
package net.syronix.metatrader5.ui.trade;

import android.os.Bundle;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5np.R;

import unnamed.NavigationController2;

public class PendingOrderHandler {
    private final NavigationController2 navigator;

    public PendingOrderHandler(NavigationController2 navigator) {
        this.navigator = navigator;
    }

    public void openOrder(long tapOrderId) {
        TerminalTrade trade = Terminal.peekInstance();
        // A missing terminal or order ends the call without navigating.
        if (trade != null) {
            TradeOrder order = trade.tradeOrderGet(tapOrderId);
            if (order != null) {
                TradeAction action = TradeAction.fromOrder(order);
                // Code 7 is one of the two codes for which submitTrade does not save the volume as
                // the new default.
                action.action = 7;
                action.order = order.order;

                final Bundle args = new OrderFragment.Builder()
                        .forModify(action)
                        .setParentFragment(R.id.nav_trade)
                        .build();
                navigator.navigate(R.id.content, R.id.nav_order, args);
            }
        }
    }
}
