/*
 * Rounding helpers built on BigDecimal, plus a conversion from fixed-point to double.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices and amounts at a number of digits.
 */
public class PriceMath {
    /**
     * The value rounded half up at the digits: 1.23456 at 4 gives 1.2346.
     */
    public static double round(double value, int digits) {
        // NaN and infinities are returned unchanged, because BigDecimal.valueOf cannot take them.
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        // valueOf goes through the double's shortest decimal text, so 1.005 at 2 digits gives
        // 1.01. Negative digits are treated as 0.
        return BigDecimal.valueOf(value).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).doubleValue();
    }

    public static double normalize(double value, int digits) {
        return round(value, digits);
    }

    public static double normalizePrice(double value, int digits) {
        return round(value, digits);
    }

    /**
     * The value kept in units of 1/scale, as a double.
     */
    public static double toDouble(long value, long scale) {
        return scale == 0 ? 0 : (double) value / scale;
    }
}
