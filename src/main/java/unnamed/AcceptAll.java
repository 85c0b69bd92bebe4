package unnamed;

/**
 * Filter that accepts every entry.
 */
public final class AcceptAll {
    /**
     * The entry is never read, so null is accepted too.
     */
    public static boolean accept(Candidates.Entry ignored) {
        return true;
    }
}
