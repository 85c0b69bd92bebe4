/*
 * Stateless static helpers for text shown in the app. Many methods are aliases that pass their
 * arguments on unchanged: formatMoney and formatAmount reach formatValue, formatProfit and the
 * three-number format reach formatNumber, and formatPrice(double, int), formatFixed and
 * format(double, int, boolean) reach formatDouble. All dates go through the private format and all
 * volumes through appendVolume. Numbers use Locale.ENGLISH, so the decimal point is always '.'.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's formatter of numbers, prices, times and hashes. TimeFrameFormatter and Formatter are
 * other names of it. Times are milliseconds of trade server time, shown as they are (UTC).
 */
public class PeriodFormatter {
    /**
     * Indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Bytes as lowercase hex, two digits each; decode reads it back.
     */
    public static String encode(byte[] data) {
        if (data == null)
            return null;
        StringBuilder text = new StringBuilder(data.length * 2);
        // The & 0xF removes the sign extension of >>: byte -1 shifts to -1 and masks to 15, giving
        // "ff". An empty array gives an empty string.
        for (byte b : data)
            text.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        return text.toString();
    }

    /**
     * Null for null, an odd length or a character that is not a hex digit.
     */
    public static byte[] decode(String text) {
        // An empty string passes this check and gives an empty array.
        if (text == null || text.length() % 2 != 0)
            return null;
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit also accepts upper case, so "AB" and "ab" both decode to the byte
            // 0xAB.
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                return null;
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    public static String formatDate(long time) {
        return format("yyyy.MM.dd", time);
    }

    public static String formatDateTime(long time) {
        return format("yyyy.MM.dd HH:mm:ss", time);
    }

    /**
     * The time of day of a time in ms as "HH:mm", with ":ss" when seconds are asked for.
     */
    public static String formatTime(long time, boolean seconds) {
        return format(seconds ? "HH:mm:ss" : "HH:mm", time);
    }

    /**
     * Only the date's milliseconds are used, and date must not be null.
     */
    public static String formatDate(java.util.Date date, android.content.Context context) {
        return formatDate(date.getTime());
    }

    /**
     * A price with the symbol's digits; extra adds that many more digits where they are not zero
     * (an average open price). 1.2345 at 4 digits gives "1.2345".
     */
    public static String formatPrice(double price, int digits, int extra) {
        // Trace of 1.2345 at 4 digits with 2 extra: "%.6f" gives "1.234500", keep is 8 - 2 = 6,
        // and the loop strips the two zeros to leave "1.2345".
        String text = String.format(Locale.ENGLISH, "%." + (digits + extra) + "f", price);
        int keep = text.length() - extra;
        int end = text.length();
        // Only the extra digits are ever stripped; the symbol's own digits stay even when they are
        // zero.
        while (end > keep && text.charAt(end - 1) == '0')
            end--;
        return text.substring(0, end);
    }

    /**
     * An amount with its digits, thousands set apart by spaces: 12345.6 at 2 digits gives
     * "12 345.60".
     */
    public static String formatValue(double value, int digits) {
        String text = String.format(Locale.ENGLISH, "%,." + digits + "f", value);
        // In the English locale ',' appears only as the group separator, so the replace never
        // touches the decimal point: -1234.5 at 2 gives "-1 234.50".
        return text.replace(',', ' ');
    }

    public static String formatMoney(double value, int digits) {
        return formatValue(value, digits);
    }

    public static StringBuilder appendValue(StringBuilder builder, double value, int digits) {
        return builder.append(formatValue(value, digits));
    }

    /**
     * A volume kept in hundred-millionths of a lot, in lots: 1000000 gives "0.01"; trim drops the
     * trailing zeros, else at least two decimals show.
     */
    public static StringBuilder appendVolume(StringBuilder builder, long volume, boolean trim) {
        // The long is taken exactly: movePointLeft(8) turns 150000000 into 1.50000000, and
        // stripping leaves 1.5.
        java.math.BigDecimal lots = new java.math.BigDecimal(volume).movePointLeft(8).stripTrailingZeros();
        // Without trim, at least two decimals show: 1.5 becomes "1.50", and 10000000000 strips to
        // 1E+2 and is set back to "100.00"; toPlainString never prints an exponent.
        if (!trim && lots.scale() < 2)
            lots = lots.setScale(2);
        return builder.append(lots.toPlainString());
    }

    /**
     * A volume as a count of lots (or of a symbol's units): 1.5 gives "1.5" (see appendVolume).
     */
    public static StringBuilder appendVolumeLots(StringBuilder builder, double lots, boolean trim) {
        // Converts through CoinConverter.toSatoshis into the long form that appendVolume reads.
        return appendVolume(builder, CoinConverter.toSatoshis(lots), trim);
    }

    /**
     * A profit with its currency's digits: -12.5 at 2 gives "-12.50".
     */
    public static StringBuilder appendProfit(StringBuilder builder, double profit, int digits) {
        return builder.append(formatProfit(profit, digits));
    }

    /**
     * A password the servers take: at least two of lower-case letters, upper-case letters and
     * digits.
     */
    public static boolean isPasswordValid(String password) {
        if (password == null)
            return false;
        boolean lower = false, upper = false, digit = false;
        for (char c : password.toCharArray()) {
            lower |= Character.isLowerCase(c);
            upper |= Character.isUpperCase(c);
            digit |= Character.isDigit(c);
        }
        // Counts how many of the three classes occur: "abc123" has two and passes, "abcdef" has
        // one and fails. Other characters count for nothing, and empty text fails.
        return (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) >= 2;
    }

    /**
     * A password for keys and certificates: at least 8 characters, and valid.
     */
    public static boolean isPasswordStrong(String password) {
        // Length is counted in UTF-16 chars.
        return password != null && password.length() >= 8 && isPasswordValid(password);
    }

    private static String format(String pattern, long time) {
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is ever shared.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // UTC shows the stored server time with no shift to the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service, nothing is copied; the clip gets no label.
        if (clipboard != null)
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    // The quotes area's formats (symbol specification and statistics).

    /**
     * A value at most digits decimals long; trim drops the trailing zeros: 100000.0 at 8 digits
     * gives "100000", else "100000.00000000".
     */
    public static String formatDouble(double value, int digits, boolean trim) {
        // valueOf starts from the double's shortest decimal text, so 0.1 stays 0.1, and HALF_UP
        // rounds 2.345 at 2 digits to 2.35. NaN or infinity makes valueOf throw
        // NumberFormatException.
        java.math.BigDecimal number = java.math.BigDecimal.valueOf(value).setScale(digits, java.math.RoundingMode.HALF_UP);
        if (trim)
            number = number.stripTrailingZeros();
        // Stripping 100000.00 gives 1E+5 with scale -5, and a negative scale is reset to 0 before
        // printing.
        return (number.scale() < 0 ? number.setScale(0) : number).toPlainString();
    }

    public static String formatDouble(double value, int digits) {
        return formatDouble(value, digits, true);
    }

    /**
     * A price whose digits are not the symbol's (a margin, a tick value): at most digits
     * decimals, trailing zeros dropped.
     */
    public static String formatPrice(double price, int digits) {
        return formatDouble(price, digits, true);
    }

    /**
     * A value with exactly digits decimals: 0.00001 at 5 digits gives "0.00001", 10 gives
     * "10.00000".
     */
    public static String formatFixed(double value, int digits) {
        return formatDouble(value, digits, false);
    }

    /**
     * A rate with at most maxDigits and at least minDigits decimals: 1.5 at (7, 0) gives "1.5".
     */
    public static String formatRate(double value, int maxDigits, int minDigits) {
        java.math.BigDecimal number = new java.math.BigDecimal(formatDouble(value, maxDigits, true));
        // Parses formatDouble's trimmed text again, then pads it up to minDigits: 2.0 at (7, 2)
        // trims to "2" and becomes "2.00".
        return (number.scale() < minDigits ? number.setScale(minDigits) : number).toPlainString();
    }

    /**
     * An amount with its digits and thousands set apart: 1234567.8 at 0 digits gives "1 234 568".
     */
    public static String formatAmount(double value, int digits) {
        return formatValue(value, digits);
    }

    /**
     * A volume in lots (see appendVolume); grouped sets the thousands apart: 10000000000000 gives
     * "100 000.00".
     */
    public static String formatVolume(long volume, boolean trim, boolean grouped) {
        final String text = appendVolume(new StringBuilder(), volume, trim).toString();
        if (!grouped)
            return text;
        // Grouping works only on the part before the point, or on the whole text when there is no
        // point.
        final int point = text.indexOf('.') < 0 ? text.length() : text.indexOf('.');
        final StringBuilder result = new StringBuilder(text);
        // Spaces go in from right to left, so each insert leaves the lower indexes valid. For
        // "100000.00" the point is at 6; a space at 3 gives "100 000.00", then i reaches 0 and the
        // loop stops. The digit check keeps a space from landing after a leading minus.
        for (int i = point - 3; i > 0 && Character.isDigit(text.charAt(i - 1)); i -= 3)
            result.insert(i, ' ');
        return result.toString();
    }

    /**
     * The most volume a symbol lets an account hold, in lots with the thousands set apart.
     */
    public static String formatLimit(long volume, boolean trim) {
        return formatVolume(volume, trim, true);
    }

    /**
     * A time in ms as date and time of day: "2024.03.15 10:30".
     */
    public static String formatTime(long time) {
        return format("yyyy.MM.dd HH:mm", time);
    }

    // Chart periods and indicator levels.

    /**
     * A chart period's name: minutes M1 to M30, 0x4000 + hours H1 to H12, D1 (0x4000 + 24), W1
     * (0x8000 + 1) and MN (0xC000 + 1), as TerminalHistory.parseTimeframe reads them.
     */
    public static String format(int period) {
        // The top two bits pick the unit, and the low 14 bits hold the count.
        switch (period & 0xC000) {
            case 0x4000:
                // A count of 24 hours is shown as D1, while 0x4000 + 4 gives "H4".
                return (period & 0x3FFF) == 24 ? "D1" : "H" + (period & 0x3FFF);
            case 0x8000:
                // The count is printed, so 0x8000 + 2 would read "W2".
                return "W" + (period & 0x3FFF);
            case 0xC000:
                // MN ignores the count.
                return "MN";
            default:
                // With no unit bits the value is in minutes: 15 gives "M15".
                return "M" + period;
        }
    }

    public static String formatPeriod(int period) {
        return format(period);
    }

    public static StringBuilder appendPeriod(StringBuilder builder, int period) {
        return builder.append(format(period));
    }

    public static String format(double value, int digits, boolean trim) {
        return formatDouble(value, digits, trim);
    }

    // The trade screens' forms: prices, money, volumes and times of positions and orders.

    /**
     * A price or an amount with its digits and thousands set apart by spaces; extra adds that
     * many more digits where they are not zero (an average open price): 12345.6 at 2 gives
     * "12 345.60".
     */
    public static String formatNumber(double value, int digits, int extra) {
        String text = formatValue(value, digits + extra);
        // Grouping spaces sit left of the point, so stripping from the end reaches only the extra
        // digits: 1234.5 at 2 with 3 extra formats to "1 234.50000" and trims to "1 234.50".
        int keep = text.length() - extra;
        int end = text.length();
        while (end > keep && text.charAt(end - 1) == '0')
            end--;
        return text.substring(0, end);
    }

    public static String formatNumber(double value, int digits) {
        return formatNumber(value, digits, 0);
    }

    public static String format(double value, int digits, int extra) {
        return formatNumber(value, digits, extra);
    }

    public static String formatValue(double value, int digits, int extra) {
        return formatNumber(value, digits, extra);
    }

    public static String formatProfit(double profit, int digits) {
        return formatNumber(profit, digits, 0);
    }

    public static String formatVolume(long volume, boolean trim) {
        return appendVolume(new StringBuilder(), volume, trim).toString();
    }

    /**
     * An order's volume: "0.1" when all of it is left, else what is left and what was asked,
     * "0.05 / 0.1".
     */
    public static String formatVolumeRange(long initial, long current) {
        return appendVolumes(new StringBuilder(), initial, current).toString();
    }

    public static StringBuilder appendVolumes(StringBuilder builder, long initial, long current) {
        // Prints current before initial, both trimmed; when they are equal, only initial is
        // printed.
        if (initial != current)
            appendVolume(builder, current, true).append(" / ");
        return appendVolume(builder, initial, true);
    }

    /**
     * The date and time an order was placed (formatTime's form).
     */
    public static String formatSetupTime(long time) {
        return formatTime(time);
    }
}
