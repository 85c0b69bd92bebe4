/*
 * Holds one integer resource identifier, assigned once in the static initializer.
 */
package unnamed;

public final class ResourceIds2 {
    public static final int resourceId;

    static {
        resourceId = 2131363403;
    }
}
