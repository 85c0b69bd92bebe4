/*
 * Runnable that, when run, reports a new ConnectionResult with a fixed code to the callbacks of
 * its owning ConnectionClient.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionResultNotifier implements Runnable {
    final ConnectionClient owner;

    ConnectionResultNotifier(ConnectionClient connectionClient) {
        owner = connectionClient;
    }

    @Override
    public final void run() {
        ConnectionClient.getCallbacks(owner).onConnectionResult(new ConnectionResult(4));
    }
}
