package unnamed;

/**
 * Single refresh hook with no arguments and no result.
 */
public interface Refreshable {
    void refresh();
}
