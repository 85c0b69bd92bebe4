/*
 * Wraps a fixed name as an AnalyticsEvent2, stored unchanged, null included.
 */
package unnamed;

/**
 * An analytics event that is only a name.
 */
public class NamedEvent implements AnalyticsEvent2 {
    private final String name;

    public NamedEvent(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
