/*
 * Wraps a Bundle that holds either a serialized BrokerInfo under "BROKER_INFO" or a company string
 * under "COMPANY". The two value constructors also set size ratio 0.8 and gravity 80, while the
 * Bundle constructor adopts existing arguments unchanged.
 */
package unnamed;

import android.os.Bundle;

import net.syronix.brokers.BrokerInfo;

public class BrokerArgs extends BundleArgs {

    public BrokerArgs(BrokerInfo brokerInfo) {
        super(new Bundle());
        bundle.putSerializable("BROKER_INFO", brokerInfo);
        setSizeRatio(0.8);
        setGravity(80);
    }

    public BrokerArgs(String company) {
        super(new Bundle());
        bundle.putString("COMPANY", company);
        setSizeRatio(0.8);
        setGravity(80);
    }

    public BrokerArgs(Bundle args) {
        super(args);
    }

    /**
     * Returns null when the key is absent.
     */
    public BrokerInfo getBrokerInfo() {

        if (bundle.containsKey("BROKER_INFO")) {
            return (BrokerInfo) bundle.getSerializable("BROKER_INFO");
        } else
            return null;
    }

    public String getCompany() {
        return bundle.getString("COMPANY", null);
    }
}
