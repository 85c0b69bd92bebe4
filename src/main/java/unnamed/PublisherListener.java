package unnamed;

/**
 * A subscriber of the event bus (net.syronix.ui.Publisher), under the name some callers use.
 */
public interface PublisherListener extends EventListener {
}
