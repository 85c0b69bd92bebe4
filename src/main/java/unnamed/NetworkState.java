/*
 * Asks ConnectivityMonitor on every call; nothing is cached here.
 */
package unnamed;

/**
 * Whether the device has a network connection, as the terminal's connectivity monitor last saw it.
 */
public class NetworkState {
    public boolean isOnline() {
        return ConnectivityMonitor.isConnected();
    }
}
