/*
 * Holds two string arrays as a fixed pair. Each getter returns the stored array reference itself,
 * not a copy.
 */
package unnamed;

public class ArrayPair<F, S> {

    private final String[] first;
    private final String[] second;

    public ArrayPair(String[] first, String[] second) {
        this.first = first;
        this.second = second;
    }

    public String[] getSecond() {
        return second;
    }

    public String[] getFirst() {
        return first;
    }
}
