/*
 * Fails fast with IllegalStateException when called off the main thread.
 */
package unnamed;

import android.os.Looper;

/**
 * Checks that a call runs on the main thread, where the lists it changes are drawn.
 */
public final class ThreadChecker {
    private ThreadChecker() {}

    public static void assertMainThread() {
        // A worker thread with no looper gets null here, which fails the test too.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("not on the main thread");
    }
}
