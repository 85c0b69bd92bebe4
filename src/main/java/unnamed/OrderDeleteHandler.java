/*
 * Looks up a pending order in the terminal, turns it into a trade request and hands it to
 * DeleteOrderDialog, which the router shows. The dialog receives the request under the key
 * "transaction".
 */
package unnamed;

import android.os.Bundle;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.ui.trade.dialogs.DeleteOrderDialog;

/**
 * Asks to delete a pending order: the delete prompt gets the order as a remove request (action
 * 8) and sends it when confirmed. An order the terminal no longer holds is left alone.
 */
public class OrderDeleteHandler {
    private final NavigationController2 navigator;

    public OrderDeleteHandler(NavigationController2 navigator) {
        this.navigator = navigator;
    }

    public void openOrderDelete(long order) {
        final TerminalTrade trade = Terminal.peekInstance();
        final TradeOrder record = trade == null ? null : trade.tradeOrderGet(order);
        // With no terminal or an unknown ticket, no dialog opens and no error is raised.
        if (record == null)
            return;
        // The request starts from the order's fields, and the action is overwritten afterwards, so
        // fromOrder's own action never reaches the dialog.
        final TradeAction action = TradeAction.fromOrder(record);
        action.action = 8;
        final Bundle args = new Bundle();
        args.putParcelable("transaction", action);
        final DeleteOrderDialog dialog = new DeleteOrderDialog();
        dialog.setArguments(args);
        navigator.showDialog(dialog);
    }

    /**
     * Only opens the prompt; nothing is sent from here.
     */
    public void deleteOrder(long order) {
        openOrderDelete(order);
    }
}
