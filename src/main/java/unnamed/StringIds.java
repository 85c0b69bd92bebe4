package unnamed;

/**
 * The app's string resources (R.string) under the name some callers use.
 */
public class StringIds extends net.syronix.metatrader5np.R.string {
}
