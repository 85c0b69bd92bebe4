/*
 * Static facade that forwards each call unchanged to ArraysJvm or ArraysBase and returns its
 * result. It adds no checks of its own, so bounds, null handling and exceptions are those of the
 * delegate.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class ArrayUtilsKt extends ArraysBase {
    public static List asList(Object[] array) {
        return ArraysJvm.asList(array);
    }

    /**
     * Arguments pass through in this order: the destination offset comes before the source start
     * and end indices.
     */
    public static Object[] arrayCopy(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysJvm.arrayCopy(source, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * mask and marker are forwarded untouched. What they do is decided by ArraysJvm.
     */
    public static Object[] copyArrayWithMarker(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArraysJvm.copyArrayWithMarker(source, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static Object[] copyRange(Object[] array, int fromIndex, int toIndex) {
        return ArraysJvm.copyRange(array, fromIndex, toIndex);
    }

    public static void fillInts(int[] array, int value, int fromIndex, int toIndex) {
        ArraysJvm.fillInts(array, value, fromIndex, toIndex);
    }

    public static void fillArray(Object[] array, Object value, int fromIndex, int toIndex) {
        ArraysJvm.fillArray(array, value, fromIndex, toIndex);
    }

    public static void fillArrayRange(Object[] array, Object value, int fromIndex, int toIndex, int mask, Object marker) {
        ArraysJvm.fillArrayRange(array, value, fromIndex, toIndex, mask, marker);
    }

    /**
     * This and the following methods delegate to ArraysBase rather than ArraysJvm.
     */
    public static List asListRange(Object[] array, int count) {
        return ArraysBase.asListRange(array, count);
    }

    public static List asListAll(Object[] array) {
        return ArraysBase.asListAll(array);
    }

    /**
     * Any IOException raised by the delegate propagates to the caller.
     */
    public static String joinToString(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ElementTransform transform, int mask, Object marker) throws IOException {
        return ArraysBase.joinToString(array, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static char singleChar(char[] array) {
        return ArraysBase.singleChar(array);
    }

    public static Object singleElement(Object[] array) {
        return ArraysBase.singleElement(array);
    }

    public static List toList(Object[] array) {
        return ArraysBase.toList(array);
    }

    public static List asIntList(int[] array) {
        return ArraysBase.asIntList(array);
    }
}
