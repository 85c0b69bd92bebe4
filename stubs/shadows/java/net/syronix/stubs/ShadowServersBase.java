package net.syronix.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.types.BrokerRecord;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the natives of ServersBase (see NativeCore; the servers are AccountsCore's).
 */
@Implements(value = ServersBase.class, isInAndroidSdk = false)
public class ShadowServersBase {
    /**
     * 0: the servers base opened and needs no labels reload.
     */
    @Implementation
    protected int initialize(String data, List<String> saves) {
        NativeCore.loadBase("servers", data);
        NativeCore.preferential = saves == null ? new ArrayList<>() : new ArrayList<>(saves);
        AccountsCore.loadServers();
        return 0;
    }

    @Implementation
    protected void shutdown() {
        NativeCore.shutdownBase("servers");
    }

    @Implementation
    protected void internalSetPreferential(List<String> saves) {
        NativeCore.preferential = new ArrayList<>(saves);
    }

    // ---- servers (AccountsCore)

    @Implementation
    protected BrokerRecord getBroker(int index) {
        return index >= 0 && index < AccountsCore.brokers.size() ? AccountsCore.brokers.get(index) : null;
    }

    /** filter is the typed text with its spaces tidied. */
    @Implementation
    protected void filterBrokers(String text, String filter) {
        AccountsCore.filterBrokers(filter);
    }

    @Implementation
    protected int totalBrokers() {
        return AccountsCore.brokers.size();
    }

    @Implementation
    protected boolean brokerServers(String broker, List<ServerRecord> servers) {
        return AccountsCore.brokerServers(broker, servers);
    }

    @Implementation
    protected boolean brokerServersSorted(String broker, List<ServerRecord> servers) {
        return AccountsCore.brokerServers(broker, servers);
    }

    @Implementation
    protected static int total() {
        List<ServerRecord> all = new ArrayList<>();
        AccountsCore.brokerServers(null, all);
        return all.size();
    }

    @Implementation
    protected static int totalDemo() {
        List<ServerRecord> demo = new ArrayList<>();
        AccountsCore.filter(null, demo, true);
        return demo.size();
    }

    @Implementation
    protected static ServerRecord find(String server) {
        return AccountsCore.record(AccountsCore.find(server));
    }

    @Implementation
    protected static ServerRecord get(byte[] hash) {
        return AccountsCore.record(AccountsCore.get(hash));
    }

    @Implementation
    protected byte[] getServerHash(String name) {
        AccountsCore.Server server = AccountsCore.find(name);
        return server == null ? null : server.hash.clone();
    }

    @Implementation
    protected static boolean getAll(List<ServerRecord> servers) {
        return AccountsCore.brokerServers(null, servers);
    }

    @Implementation
    protected ServerLabelInfo getLabelInfo(byte[] hash) {
        AccountsCore.Server server = AccountsCore.get(hash);
        return server == null ? null : AccountsCore.labelInfo(server);
    }

    @Implementation
    protected boolean filter(String filter, List<ServerRecord> servers, boolean isDemo) {
        return AccountsCore.filter(filter, servers, isDemo);
    }

    /** The arguments as ServersBase passes them: company, website, logo, server name ... */
    @Implementation
    protected boolean addServer(String company, String website, String logo, String name, int access, int expirationYears,
                                String[] addresses, int[] ports, String[] phoneLanguages, String[] phones) {
        AccountsCore.addServer(company, website, logo, name, access, new ArrayList<>(Arrays.asList(addresses)));
        Publisher.pumpMessage(1026, 0, 0, null);
        return true;
    }

    @Implementation
    protected boolean updateServer(String company, String website, String logo, String name, int access, int expirationYears,
                                   String[] addresses, int[] ports, String[] phoneLanguages, String[] phones) {
        return AccountsCore.find(name) != null
                && addServer(company, website, logo, name, access, expirationYears, addresses, ports, phoneLanguages, phones);
    }

    @Implementation
    protected boolean removeIcon(String broker) {
        return true;
    }
}
