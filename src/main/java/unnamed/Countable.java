package unnamed;

/**
 * Single accessor for a count; each implementation defines what is counted.
 */
public interface Countable {
    int getCount();
}
