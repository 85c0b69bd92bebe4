/*
 * A lazily created singleton around one Handler bound to the main looper; post, postDelayed and
 * cancel forward to it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public final class UiExecutor {
    private static UiExecutor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UiExecutor() {}

    /**
     * synchronized, so two threads can't each create an instance.
     */
    public static synchronized UiExecutor instance() {
        if (instance == null) {
            instance = new UiExecutor();
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    /**
     * Removes only pending runs of that same Runnable object; a run already in progress is not
     * stopped.
     */
    public void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }
}
