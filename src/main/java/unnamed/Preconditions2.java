/*
 * Static guard helpers that throw the standard unchecked exception when a check fails:
 * IllegalArgumentException for arguments, NullPointerException for nulls and IllegalStateException
 * for state. The requireNonNull forms return their input, so they can wrap an assignment.
 */
package unnamed;

public final class Preconditions2 {

    public static void checkArgument(boolean value, String message) {
        if (!value) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static void checkState(boolean value, String message) {
        if (!value)
            throw new IllegalStateException(message);
    }
}
