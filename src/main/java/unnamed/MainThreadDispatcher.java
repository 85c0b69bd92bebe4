/*
 * Supplies two executors: one that posts each Runnable to a Handler bound to the main Looper, and
 * a TaskExecutor wrapping the Executor given to the constructor. runOnMain delegates to
 * MainThreadHelper with this dispatcher.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadDispatcher implements ThreadExecutorProvider {
    final Handler mainHandler;
    private final TaskExecutor taskExecutor;
    private final Executor mainExecutor;

    public MainThreadDispatcher(Executor executor) {
        mainHandler = new Handler(Looper.getMainLooper()); // Main thread handler
        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // post only queues the task, so it runs later on the main thread even when execute
                // is called from the main thread.
                mainHandler.post(command); // Execute on main thread
            }
        };

        taskExecutor = new TaskExecutor(executor);
    }

    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public void runOnMain(Runnable task) {
        MainThreadHelper.post(this, task);
    }

    @Override
    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }
}
