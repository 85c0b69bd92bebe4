/*
 * One injection call that supplies an AbstractTradeFragment with its dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.trade.AbstractTradeFragment;

/**
 * Injects the trade screens' base; the application's component implements it.
 */
public interface AbstractTradeFragmentInjector {
    void injectAbstractTradeFragment(AbstractTradeFragment fragment);
}
