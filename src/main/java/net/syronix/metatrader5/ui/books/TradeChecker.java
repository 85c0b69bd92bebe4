/*
 * Hook that inspects a trade action before it is sent and can stop it.
 */
package net.syronix.metatrader5.ui.books;

import net.syronix.metatrader5.types.TradeAction;

public interface TradeChecker {
    enum CheckResult {NONE, TRUE, FALSE}

    CheckResult checkTrade(final TradeAction action, boolean force);
}
