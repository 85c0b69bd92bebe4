/*
 * Deprecated shortcuts that build immutable lists, choosing the shared empty list or a singleton
 * by argument count.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Lists {
    @Deprecated
    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    @Deprecated
    public static <T> List<T> singletonList(T value) {
        return Collections.singletonList(value);
    }

    @Deprecated
    public static <T> List<T> listOf(T... values) {
        switch (values.length) {
            case 0:
                return emptyList();
            case 1:
                return singletonList(values[0]);
            default:
                // This is an unmodifiable view backed by the varargs array, so later writes to a
                // passed array show through.
                return Collections.unmodifiableList(Arrays.asList(values));
        }
    }
}
