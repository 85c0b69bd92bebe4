/*
 * Serves only as a holder for the nested Listener interface, which the screen implements to show
 * account or broker details.
 */
package unnamed;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.types.AccountRecord;

/**
 * What the accounts list hands to its screen besides a row's own actions.
 */
public class SelectionCallbacks {
    public interface Listener {
        void showAccountInfo(AccountRecord account);

        void showBrokerInfo(BrokerInfo broker);

        void showBrokerInfoByName(String company);
    }
}
