/*
 * Static guards that throw NullPointerException or IllegalStateException and otherwise return
 * quietly. checkNotNull hands back its argument so it can be used inline.
 */
package unnamed;

public final class Preconditions3 {

    public static <T> T checkNotNull(T obj, String errorMessage) {
        if (obj == null) throw new NullPointerException(errorMessage);
        return obj;
    }

    public static <T> T checkNotNull(T obj) {
        if (obj == null) throw new NullPointerException();
        return obj;
    }

    /**
     * The message is formatted only when the condition fails.
     */
    public static void checkState(boolean condition, String errorMessage, Object... vals) {
        if (!condition) throw new IllegalStateException(String.format(errorMessage, vals));
    }

}
