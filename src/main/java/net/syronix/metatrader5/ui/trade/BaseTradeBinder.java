package net.syronix.metatrader5.ui.trade;

import unnamed.NavigationController2;

/**
 * Writes the package-private navigator field, which onViewCreated and submitTrade need set first.
 */
public final class BaseTradeBinder {
    public static void setNavigator(AbstractTradeFragment target, NavigationController2 navigator) {
        target.navigator = navigator;
    }
}
