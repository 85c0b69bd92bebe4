/*
 * Groups three Android resource id constants in one holder class.
 */
package unnamed;

public final class ThemeResourceIds {
    public static final int firstId = 0x7f0600bb;
    public static final int secondId = 0x7f0600c0;
    public static final int thirdId = 0x7f0600c5;
}
