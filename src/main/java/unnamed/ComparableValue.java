package unnamed;

/**
 * Base of values that can be compared with each other.
 *
 */
public abstract class ComparableValue implements Comparable {

    /**
     * Static factory method for creating a text value.
     *
     * @param s the backing string of the value
     * @return a new value with the given backing string
     */
    public static TextValue of(String s) {
        // Each call creates a new TextValue; s is passed through without checks.
        return new TextValue(s);
    }

    /** Rank used when ordering values. */
    protected abstract int computeRank();

}
