/*
 * Holds three integer view ids as compile-time constants.
 */
package unnamed;

public final class ViewIds3 {
    public static final int firstViewId = 2131362462;
    public static final int secondViewId = 2131363180;
    public static final int thirdViewId = 2131363409;
}
