/*
 * The table is indexed directly by the specification's number, so each name's position is its
 * number and the order must not change.
 */
package unnamed;

/**
 * The names of the industries a symbol's specification gives by number; 0 (none) and numbers
 * past the list have none.
 */
public final class IndustryNames {
    /**
     * 40 entries. The null at index 0 keeps the list numbered from 1, so valid numbers run from 1
     * to 39.
     */
    private static final String[] NAMES = {
            null, "Agricultural Inputs", "Aluminium", "Building Materials", "Chemicals", "Coking Coal",
            "Copper", "Gold", "Lumber and Wood Production", "Other Industrial Metals and Mining",
            "Other Precious Metals and Mining", "Paper and Paper Products", "Silver", "Specialty Chemicals",
            "Steel", "Advertising Agencies", "Broadcasting", "Electronic Gaming and Multimedia",
            "Entertainment", "Internet Content and Information", "Publishing", "Telecom Services",
            "Auto Manufacturers", "Auto Parts", "Airlines", "Banks", "Insurance", "Asset Management",
            "Oil and Gas", "Pharmaceuticals", "Biotechnology", "Medical Devices", "Aerospace and Defense",
            "Railroads", "REITs", "Semiconductors", "Software", "Consumer Electronics",
            "Electric Utilities", "Water Utilities"
    };

    private IndustryNames() {}

    public static String getName(int industry) {
        // Example: 7 gives "Gold", and 39 gives "Water Utilities". 0, a negative number or 40 give
        // null, so there is never an index error.
        return industry > 0 && industry < NAMES.length ? NAMES[industry] : null;
    }
}
