/*
 * Wraps a leverage number for a picker, which shows it through toString.
 */
package unnamed;

/**
 * A leverage to pick, shown as "1:100".
 */
public class LeverageItem {
    public final int value;

    public LeverageItem(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // For a value of 500 the label reads 1:500.
        return "1:" + value;
    }
}
