/*
 * A static integer helper for base-two logarithms.
 */
package unnamed;

public final class Algorithm {
    private Algorithm() {}

    /**
     * Floor of the base-2 logarithm: 1 gives 0, 300 gives 8; 0 and negatives give -1.
     */
    public static int log2(int value) {
        // For 300, numberOfLeadingZeros is 23, and 31 - 23 = 8; the guard keeps 0, which has 32
        // leading zeros, from giving -1 by chance and negatives from giving 31.
        return value <= 0 ? -1 : 31 - Integer.numberOfLeadingZeros(value);
    }
}
