/*
 * Returns the current account from AccountsBase, or null when there is no terminal or its
 * connection status is not 4.
 */
package unnamed;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.types.AccountRecord;

/**
 * The account that trade requests go to: the current one, once the terminal is connected.
 */
public class TradeContextResolver {
    public static AccountRecord resolve(TerminalNetwork terminal) {
        // Every other status gives null, so callers must handle a missing account.
        if (terminal == null || terminal.networkConnectionStatus() != 4)
            return null;
        return AccountsBase.getInstance().accountCurrent();
    }
}
