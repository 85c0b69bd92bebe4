/*
 * Holds flag constants with no instances. They are 1 and 2, distinct bits, so they can be told
 * apart.
 */
package unnamed;

/**
 * How a menu row is drawn: normal, or alert (in the error colour, for actions that remove or
 * report).
 */
public final class ItemFlags {
    public static final int normal = 1;
    public static final int alert = 2;

    private ItemFlags() {}
}
