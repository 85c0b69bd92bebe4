/*
 * Keeps one process-wide failure message that start-up code writes and an error screen reads.
 */
package unnamed;

/**
 * Records why the start failed (the native library didn't load), for the error screen.
 */
public final class LoadError {
    /**
     * Volatile, so a message written on one thread is seen by readers on any other thread; null
     * means no failure.
     */
    private static volatile CharSequence loadError;

    private LoadError() {}

    /**
     * Null clears the failure.
     */
    public static void setLoadError(CharSequence message) {
        loadError = message;
    }

    public static boolean hasFailed() {
        return loadError != null;
    }

    public static CharSequence getLoadError() {
        return loadError;
    }
}
