/*
 * Plain mutable holder pairing a list of brokers with the chosen broker entry.
 */
package unnamed;

import java.util.List;

import net.syronix.brokers.BrokerInfo;

public class BrokerListData {
    public List<BrokerInfo> brokers;
    public BrokerSelection selectedBroker;
}
