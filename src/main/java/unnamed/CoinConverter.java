/*
 * Static conversions between lots and fixed-point volumes scaled by 1e8.
 */
package unnamed;

/**
 * Volumes: the terminal keeps them in hundred-millionths of a lot.
 */
public class CoinConverter {
    public static long toSatoshis(double lots) {
        // Rounds to the nearest unit: 1.5 gives 150000000 and 0.123456789 gives 12345679.
        return Math.round(lots * 1e8);
    }

    /** The units' count of a volume in hundred-millionths: 150000000 gives 1.5. */
    public static double toCoins(long value) {
        return value / 1e8;
    }

    /** A volume in hundred-millionths of a lot, in the symbol's units (lots by its contract size). */
    public static double calculateValue(long volume, double contractSize) {
        // For example 50000000 with contract size 100000 gives 0.5 × 100000 = 50000.
        return toCoins(volume) * contractSize;
    }
}
