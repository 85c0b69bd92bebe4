/*
 * Sends the selected account's login, server and kind to analytics; nothing is sent unless both a
 * terminal and an account are given.
 */
package unnamed;

import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.AccountRecord;

/**
 * Hands the account that was selected to the analytics, which report its login, server and type.
 */
public class AccountDetailsPresenter {
    public void show(Terminal terminal, AccountRecord account) {
        if (terminal == null || account == null)
            return;
        Finteza.setAccountIdValue(String.valueOf(account.login));
        AnalyticsTracker.setProperty("server", account.server);
        // Demo is checked first, so an account flagged both demo and contest reports demo; neither
        // flag reports real.
        AnalyticsTracker.setProperty("account_type", account.demo ? "demo" : account.contest ? "contest" : "real");
    }
}
