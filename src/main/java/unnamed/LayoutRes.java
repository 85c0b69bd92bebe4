package unnamed;

/**
 * The app's layouts (R.layout) under the name the chat screens use.
 */
public class LayoutRes extends net.syronix.metatrader5np.R.layout {
}
