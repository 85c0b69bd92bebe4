package unnamed;

/**
 * The app's colour resources (R.color) under the name some callers use.
 */
public class ColorIds extends net.syronix.metatrader5np.R.color {
}
