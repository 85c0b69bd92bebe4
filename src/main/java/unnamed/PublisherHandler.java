package unnamed;

/**
 * A subscriber of the event bus (net.syronix.ui.Publisher), under the chat side's name.
 */
public interface PublisherHandler extends EventListener {
}
