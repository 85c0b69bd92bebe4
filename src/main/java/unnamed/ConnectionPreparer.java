/*
 * Holds a static prepare method with an empty body; calling it has no effect.
 */
package unnamed;

/**
 * Readies the network stack before the terminal connects. The platforms this app runs on (API 21
 * and up) need no extra setup, so there is nothing to do.
 */
public final class ConnectionPreparer {
    private ConnectionPreparer() {}

    public static void prepare() {
    }
}
