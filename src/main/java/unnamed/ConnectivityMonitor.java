/*
 * Tracks device network connectivity in static state shared by the whole process. register looks
 * up the ConnectivityManager, listens for connectivity broadcasts on the application context and
 * reads the initial state. Every broadcast re-reads the active network through updateNetworkState.
 * That method caches the result, pushes it to TerminalNetwork and publishes an event. unregister
 * stops listening and marks the monitor disconnected.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.ui.Publisher;

public class ConnectivityMonitor {
    /**
     * Starts true, so isConnected reports connected until the first update or an unregister.
     */
    private static volatile boolean connected = true;

    private static ConnectivityManager connectivityManager = null;

    private final static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkState();
        }
    };

    public static boolean isNetworkConnected() {
        // Before register succeeds there is no manager, so the network is assumed to be up.
        if (connectivityManager == null) {
            return true;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connecting counts as connected, so a link that is still coming up is not reported as
        // offline.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }
        networkInfo.isRoaming();
        return true;

    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean register(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (RuntimeException ex) {
            return false;
        }
        if (connectivityManager == null) {
            return false;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context so the receiver is not tied to the lifetime of the
        // caller's context.
        context.getApplicationContext().registerReceiver(networkReceiver, filter);
        updateNetworkState();
        return true;
    }

    public static void updateNetworkState() {
        ConnectivityMonitor.connected = isNetworkConnected();
        TerminalNetwork.networkSetAvailable(connected);
        // Event 1030 carries 1 when connected and 2 when not.
        Publisher.publish(1030, connected ? 1 : 2, 0);
    }

    public static void unregister(Context context) {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so a
            // repeat or unmatched unregister is ignored.
            context.getApplicationContext().unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        ConnectivityMonitor.connected = false;
    }
}
