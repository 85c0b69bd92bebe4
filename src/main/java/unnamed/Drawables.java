package unnamed;

/**
 * The app's drawables (R.drawable) under the name the chart renderer uses.
 */
public class Drawables extends net.syronix.metatrader5np.R.drawable {
}
