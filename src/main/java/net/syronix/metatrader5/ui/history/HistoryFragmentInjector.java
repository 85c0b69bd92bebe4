package net.syronix.metatrader5.ui.history;

import unnamed.TradeDetailsPopup;
import unnamed.Listener;
import unnamed.NavigationController2;
import unnamed.PopupController;

/**
 * Static setters that write HistoryFragment fields directly, so those fields must stay reachable
 * from this package.
 */
public final class HistoryFragmentInjector {
    public static void injectPopupPositioner(HistoryFragment instance, PopupController value) {
        instance.popupPositioner = value;
    }

    public static void injectPopupProvider(HistoryFragment instance,
            Listener<TradeDetailsPopup> value) {
        instance.popupProvider = value;
    }

    public static void injectDialogHost(HistoryFragment instance,
            NavigationController2 value) {
        instance.dialogHost = value;
    }
}
