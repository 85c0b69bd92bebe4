/*
 * Captures a client and a result so that ConnectionClient.deliverResult can be called later, on
 * whatever thread runs this task.
 */
package unnamed;

import com.google.android.gms.signin.internal.zak;

final class ResultRunnable implements Runnable {

    final ConnectionClient owner;
    final zak result;

    ResultRunnable(ConnectionClient owner, zak result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        ConnectionClient.deliverResult(owner, result);
    }
}
