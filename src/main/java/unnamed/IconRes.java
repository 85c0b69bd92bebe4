package unnamed;

/**
 * The app's drawables (R.drawable) under the name the chat screens use.
 */
public class IconRes extends net.syronix.metatrader5np.R.drawable {
}
