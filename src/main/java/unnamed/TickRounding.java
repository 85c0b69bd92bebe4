/*
 * Snaps a price to a tick grid, then to a fixed number of decimals, through PriceMath.round.
 */
package unnamed;

/**
 * Prices on a symbol's tick grid.
 */
public final class TickRounding {
    private TickRounding() {}

    /**
     * The price rounded to the nearest multiple of the tick size, at the digits: 1.08523 with tick
     * 0.00005 gives 1.08525. A tick size of 0 or less only rounds to the digits.
     */
    public static double round(double price, double tickSize, int digits) {
        if (tickSize <= 0)
            return PriceMath.round(price, digits);
        // Math.round picks the nearest whole tick count, e.g. 1.08522 / 0.00005 = 21704.4 → 21704
        // → 1.0852; the final digit rounding strips the float error of the multiplication.
        return PriceMath.round(Math.round(price / tickSize) * tickSize, digits);
    }
}
