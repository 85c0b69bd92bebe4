/*
 * Maps a sector number to an English name through a fixed array.
 */
package unnamed;

/**
 * The names of the economic sectors a symbol's specification gives by number; 0 (none) and
 * numbers past the list have none.
 */
public final class SectorNames {
    /**
     * The index is the sector number, so slot 0 holds null for "none". New names must go at the
     * end to keep the existing numbers stable.
     */
    private static final String[] NAMES = {
            null, "Basic Materials", "Communication Services", "Consumer Cyclical", "Consumer Defensive",
            "Currency", "Cryptocurrency", "Energy", "Financial", "Healthcare", "Industrials",
            "Real Estate", "Technology", "Utilities", "Indexes", "Commodities"
    };

    private SectorNames() {}

    public static String getName(int sector) {
        // For example, 7 gives "Energy", while 0, a negative number or 16 gives null.
        return sector > 0 && sector < NAMES.length ? NAMES[sector] : null;
    }
}
