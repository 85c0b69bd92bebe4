/*
 * Callback with a required result handler and an optional error handler.
 */
package unnamed;

/**
 * The answer to a request: a result (possibly null) or an error.
 */
public interface LoadCallback<T> {
    /**
     * Errors are silently dropped unless an implementation overrides this.
     */
    default void onError(Exception error) {
    }

    void onResult(T result);
}
