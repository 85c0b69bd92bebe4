/*
 * Lifecycle of what runs at startup: start, stop and whether it has started.
 */
package unnamed;

/**
 * Started when the main activity is created.
 */
public interface AppStarter {
    void start();

    boolean isStarted();

    void stop();
}
