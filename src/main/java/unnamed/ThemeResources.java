/*
 * Holds one compile-time integer constant, themeId, for other code to reference.
 */
package unnamed;

public final class ThemeResources {
    public static final int themeId = 2131886080;
}
