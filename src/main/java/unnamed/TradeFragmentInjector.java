/*
 * Single-method injection contract: the implementer fills in the given TradeFragment's
 * dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.trade.TradeFragment;

/**
 * Injects the trade list screen; the application's component implements it.
 */
public interface TradeFragmentInjector {
    void injectTradeFragment(TradeFragment fragment);
}
