/*
 * Static setters that assign the popup controller, the trade-details popup provider and the
 * navigation controller to a HistoryFragment's fields; each one only stores its argument, so the
 * caller decides the order of calls and whether null is allowed.
 */
package net.syronix.metatrader5.ui.history;

import javax.inject.Provider;

import unnamed.TradeDetailsPopup;
import unnamed.NavigationController2;
import unnamed.PopupController;

public final class HistoryFragmentInjector {
    public static void injectPopupPositioner(HistoryFragment instance, PopupController value) {
        instance.popupPositioner = value;
    }

    public static void injectPopupProvider(HistoryFragment instance,
            Provider<TradeDetailsPopup> value) {
        instance.popupProvider = value;
    }

    public static void injectDialogHost(HistoryFragment instance,
            NavigationController2 value) {
        instance.dialogHost = value;
    }
}
