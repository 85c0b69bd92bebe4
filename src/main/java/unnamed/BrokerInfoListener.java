/*
 * Callback contract for applying a broker info fragment to the implementing receiver.
 */
package unnamed;

import net.syronix.metatrader5.ui.accounts.fragments.BrokerInfoFragment;

public interface BrokerInfoListener {
    void applyBrokerInfo(BrokerInfoFragment fragment);
}
