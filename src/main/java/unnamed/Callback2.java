/*
 * onResult is the only abstract method, so a lambda can implement it.
 */
package unnamed;

/**
 * Receives the result of an asynchronous call. Errors are dropped unless the receiver overrides
 * onError.
 */
public interface Callback2<T> {
    void onResult(T result);

    default void onError(Exception exception) {
    }
}
