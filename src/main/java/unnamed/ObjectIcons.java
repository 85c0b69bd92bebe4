package unnamed;

/**
 * The app's drawables (R.drawable) under the name the chart objects use.
 */
public class ObjectIcons extends net.syronix.metatrader5np.R.drawable {
}
