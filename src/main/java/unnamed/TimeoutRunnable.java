/*
 * When run, fails the pending task with an IOException reading TIMEOUT; the warning is logged only
 * if trySetException succeeds, meaning the task was still unfinished.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

public final class TimeoutRunnable implements Runnable {
    public final com.google.android.gms.tasks.TaskCompletionSource responder;

    public TimeoutRunnable(com.google.android.gms.tasks.TaskCompletionSource responder) {
        this.responder = responder;
    }

    @Override
    public final void run() {
        if (this.responder.trySetException(new IOException("TIMEOUT"))) {
            Log.w("Rpc", "No response");
        }
    }
}
