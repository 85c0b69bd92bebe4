package unnamed;

/**
 * The app's view and navigation ids (R.id) under the name the chat screens use.
 */
public class ViewIds extends net.syronix.metatrader5np.R.id {
}
