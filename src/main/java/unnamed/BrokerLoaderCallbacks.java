/*
 * Two outcomes: a failure with no data, or a company string with its list of brokers.
 */
package unnamed;

import java.util.List;

import net.syronix.brokers.BrokerInfo;

/**
 * The broker directory's answers to a search.
 */
public interface BrokerLoaderCallbacks {
    void onLoadFailed();

    void onBrokersLoaded(String company, List<BrokerInfo> brokers);
}
