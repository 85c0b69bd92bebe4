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
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Bytes as lowercase hex, two digits each; decode reads it back.
     */
    public static String encode(byte[] data) {
        if (data == null)
            return null;
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte b : data)
            text.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        return text.toString();
    }

    /**
     * Null for null, an odd length or a character that is not a hex digit.
     */
    public static byte[] decode(String text) {
        if (text == null || text.length() % 2 != 0)
            return null;
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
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

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null)
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
