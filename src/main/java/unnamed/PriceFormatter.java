/*
 * Formats the price at its digits, then cuts the text from the right: an optional last digit for 3
 * or 5 digits, then the span holding two digits, then everything left over.
 */
package unnamed;

/**
 * Splits a price into the parts a quote shows in three sizes: the leading part, the big figures
 * (the last two digits a pip is counted in) and, for 3 and 5 digits, the small fractional pip.
 */
public final class PriceFormatter {
    private PriceFormatter() {}

    /**
     * Fills texts (at least 3 long) and returns how many parts it holds: 1.08512 at 5 digits gives
     * "1.08", "51", "2"; 2331.45 at 2 digits gives "2331.", "45". A decimal point between the big
     * figures stays with them: 5210.3 at 1 digit gives "521", "0.3"; 5.1 gives "", "5.1".
     */
    public static int split(double price, int digits, String[] texts) {
        final String text = PeriodFormatter.formatPrice(price, digits, 0);
        int end = text.length();
        int count = 0;
        String small = null;
        if (digits == 3 || digits == 5) {
            // At 3 or 5 digits, the last character is the fractional pip and is kept apart.
            small = text.substring(end - 1);
            end--;
        }
        // the big figures: the last two digits before the small part, with a point between them
        int start = end;
        // Counts only digits while walking left, so a point met on the way stays in the big part.
        // A text with fewer than two digits stops at 0 and leaves the first part empty.
        for (int figures = 0; figures < 2 && start > 0; ) {
            start--;
            if (Character.isDigit(text.charAt(start)))
                figures++;
        }
        texts[count++] = text.substring(0, start);
        texts[count++] = text.substring(start, end);
        if (small != null)
            texts[count++] = small;
        // Clears the unused slots so that no part from an earlier call stays in the array.
        for (int i = count; i < texts.length; i++)
            texts[i] = null;
        return count;
    }
}
