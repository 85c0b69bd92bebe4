/*
 * Holds a single Android view resource id as a constant.
 */
package unnamed;

public final class ViewIds2 {
    public static final int viewId = 0x7f0a05e8;
}
