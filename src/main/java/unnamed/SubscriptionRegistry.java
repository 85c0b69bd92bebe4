/*
 * Contract for adding and removing subscribers of Update values.
 */
package unnamed;

/**
 * Callback registry
 */
public interface SubscriptionRegistry {
    void registerCallback(final Subscriber<Update> callback);
    void unregisterCallback(final Subscriber<Update> callback);
}
