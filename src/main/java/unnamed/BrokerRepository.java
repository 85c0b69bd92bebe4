package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.types.ServerRecord;

/**
 * The brokers and their servers. The online broker directory's address is not known here, so a
 * search by name fails (the screens then show the brokers the servers base holds), and a broker's
 * details are those of its servers in the servers base, or none.
 */
public class BrokerRepository {
    private final BrokerLoaderCallbacks callbacks;

    public BrokerRepository(Context context, BrokerLoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void requestBrokers(String company) {
        callbacks.onLoadFailed();
    }

    public void requestBroker(String company, LoadCallback<BrokerInfo> callback) {
        List<ServerRecord> servers = ServersBase.getInstance().getServers2(company);
        List<ServerEntry> entries = new ArrayList<>();
        String website = null;
        String icon = null;
        if (servers != null)
            for (ServerRecord server : servers)
                if (server != null && server.company != null && server.company.equals(company)) {
                    entries.add(new ServerEntry(server.name, new ArrayList<>(), server.demoEnable ? 1 : 0, null, null, 0));
                    website = server.website;
                    icon = server.icon;
                }
        callback.onResult(entries.isEmpty() ? null
                : new BrokerInfo(null, company, null, null, website, null, null, null, null, false, icon, entries));
    }
}
