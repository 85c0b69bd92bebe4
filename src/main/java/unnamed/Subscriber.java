package unnamed;

/**
 * A subscriber of the event bus (net.syronix.ui.Publisher), under the chat adapters' name.
 */
public interface Subscriber<T> extends EventListener {
}
