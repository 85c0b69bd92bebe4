package net.syronix.brokers;

import java.util.ArrayList;
import java.util.List;

import unnamed.ServerEntry;

/**
 * A broker as the labels list it, with its trade servers.
 */
public class BrokerInfo {
    private final List<ServerEntry> servers = new ArrayList<>();

    public List<ServerEntry> getServers() {
        return servers;
    }
}
