package unnamed;

public final class EqualityUtils extends UtilsBase {
    /**
     * Null-safe equality check between two objects. Two nulls are equal; a null left object
     * is not equal to a non-null right object.
     *
     * @param left left hand object
     * @param right right hand object
     * @return true if the given objects are equal
     */
    public static boolean equalsNullSafe(final Object left, final Object right) {
        // Same reference, including two nulls, returns before equals is called.
        if (left == right) {
            return true;
        }
        if (left == null) {
            return false;
        }
        // A non-null left decides through its own equals, including for a null right.
        if (!left.equals(right)) {
            return false;
        }

        return true;
    }
}
