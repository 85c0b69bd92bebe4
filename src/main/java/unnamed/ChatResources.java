package unnamed;

/**
 * The ids of the chat list's search panel (R.id) under the name SearchResultsView uses.
 */
public class ChatResources extends net.syronix.metatrader5np.R.id {
}
