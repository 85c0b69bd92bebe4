/*
 * Holds three public int constants for use elsewhere.
 */
package unnamed;

public
final
class
LayoutResources
{
    public static final int layoutPrimary = 2131427330;
    public static final int layoutSecondary = 2131427360;
    public static final int layoutTertiary = 2131427372;
}
