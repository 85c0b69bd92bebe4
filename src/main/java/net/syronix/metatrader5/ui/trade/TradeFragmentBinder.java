/*
 * Static setters that each assign one handler, use case or popup object to a single named field of
 * a TradeFragment, leaving its other fields untouched.
 */
package net.syronix.metatrader5.ui.trade;

import javax.inject.Provider;

import net.syronix.metatrader5.ui.NewOrderUseCase;

import unnamed.OrderDeleteHandler;
import unnamed.PopupController;
import unnamed.TradeDetailsPopup;

public final class TradeFragmentBinder {
    public static void setCloseByHandler(TradeFragment target, CloseByHandler handler) {
        // Each setter writes the field directly, with no null check; the setter name and the field
        // name do not always match.
        target.closeByAction = handler;
    }

    public static void setPositionOrderHandler(TradeFragment target, PositionOrderHandler handler) {
        target.closePosition = handler;
    }

    public static void setPositionCopyHandler(TradeFragment target, PositionCopyHandler handler) {
        target.newBasesOrder = handler;
    }

    public static void setTradeHelper(TradeFragment target, OrderDeleteHandler handler) {
        target.deleteOrder = handler;
    }

    public static void setPendingOrderHandler(TradeFragment target, PendingOrderHandler handler) {
        target.modifyOrder = handler;
    }

    public static void setPositionEditHandler(TradeFragment target, PositionEditHandler handler) {
        target.sltpAction = handler;
    }

    public static void setNewOrderUseCase(TradeFragment target, NewOrderUseCase useCase) {
        target.newOrderUseCase = useCase;
    }

    public static void setQuoteSource(TradeFragment target, PopupController controller) {
        target.popupManager = controller;
    }

    public static void setResultObserver(TradeFragment target, Provider<TradeDetailsPopup> observer) {
        target.popupProvider = observer;
    }
}
