/*
 * Adds call(value), which only forwards to onResult.
 */
package unnamed;

/**
 * A result receiver (Callback2) under the name the chat list callers use.
 */
public interface ChatCallback<T> extends Callback2<T> {
    default void call(T value) {
        onResult(value);
    }
}
