/*
 * An immutable pair of a status and optional data. The private constructor means instances come
 * only from the three static factories.
 */
package unnamed;

/**
 * A result on its way to a list: still loading, loaded with its data, or failed.
 */
public class ResultWrapper<T> {
    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    private final Status status;
    private final T data;

    private ResultWrapper(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> ResultWrapper<T> success(T data) {
        return new ResultWrapper<>(Status.SUCCESS, data);
    }

    public static <T> ResultWrapper<T> loading() {
        // LOADING always carries null data.
        return new ResultWrapper<>(Status.LOADING, null);
    }

    /**
     * No result came back: shown like a failed search, with the empty view.
     */
    public static <T> ResultWrapper<T> empty() {
        // Uses ERROR with null data, so by status alone an empty result looks the same as a
        // failure.
        return new ResultWrapper<>(Status.ERROR, null);
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
