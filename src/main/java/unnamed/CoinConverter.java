package unnamed;

/**
 * Volumes: the terminal keeps them in hundred-millionths of a lot.
 */
public class CoinConverter {
    public static long toSatoshis(double lots) {
        return Math.round(lots * 1e8);
    }
}
