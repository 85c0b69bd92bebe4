/*
 * Two integer resource constants, inlined at compile time wherever they are used.
 */
package unnamed;

public final class StyleIds {
    public static final int THEME_PRIMARY = 2132018011;
    public static final int THEME_SECONDARY = 2132018012;
}
