/*
 * Assembles a TradeDetailsPopup by hand, assigning six action handlers straight to its fields, all
 * sharing one NavigationController2. Close uses PositionOrderHandler, close-by CloseByHandler,
 * modify PositionEditHandler and copy PositionCopyHandler. Delete uses OrderDeleteHandler and
 * pending-order modify PendingOrderHandler. The class sits in the popup's package so it can reach
 * those fields.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5.ui.trade.CloseByHandler;
import net.syronix.metatrader5.ui.trade.PendingOrderHandler;
import net.syronix.metatrader5.ui.trade.PositionCopyHandler;
import net.syronix.metatrader5.ui.trade.PositionEditHandler;
import net.syronix.metatrader5.ui.trade.PositionOrderHandler;

/**
 * Makes a trade details popup with its action handlers in its package-private fields, as the
 * component hands it to the screens that show it.
 */
public final class TradeDetailsPopupInjector {
    private TradeDetailsPopupInjector() {}

    public static TradeDetailsPopup create(Context context, NavigationController2 navigator) {
        final TradeDetailsPopup popup = new TradeDetailsPopup(context);
        popup.closeHandler = new PositionOrderHandler(navigator);
        popup.closeByHandler = new CloseByHandler(navigator);
        popup.modifyHandler = new PositionEditHandler(navigator);
        popup.copyHandler = new PositionCopyHandler(navigator);
        popup.deleteHandler = new OrderDeleteHandler(navigator);
        popup.orderModifyHandler = new PendingOrderHandler(navigator);
        return popup;
    }
}
