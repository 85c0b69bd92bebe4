/*
 * Immutable holder of a single event name, set once in the constructor.
 */
package unnamed;

/**
 * An analytics event of the chat, published through EventPublisher.
 */
public class TrackedEvent {
    private final String name;

    public TrackedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
