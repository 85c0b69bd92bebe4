package unnamed;

/**
 * The app's string resources (R.string) under the name the chat screens use.
 */
public class StringRes extends net.syronix.metatrader5np.R.string {
}
