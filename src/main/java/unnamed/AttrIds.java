/*
 * Static constants set once in the static initializer: two variant indices, normal 0 and compact
 * 1, plus two arrays of three integer identifiers each.
 */
package unnamed;

public final class AttrIds {

    public static final int VARIANT_COMPACT;
    public static final int VARIANT_NORMAL;
    public static final int[] PRIMARY_ATTRS;
    public static final int[] SECONDARY_ATTRS;

    static {
        VARIANT_NORMAL = 0;
        VARIANT_COMPACT = 1;
        PRIMARY_ATTRS = new int[]{2130968761, 2130969094, 2130969095};
        SECONDARY_ATTRS = new int[]{2130968710, 2130968822, 2130969450};
    }
}
