package unnamed;

/**
 * The app's colours (R.color) under the name the chat screens use.
 */
public class ColorRes extends net.syronix.metatrader5np.R.color {
}
