/*
 * Small time helpers: the current time, and history period starts computed in the default
 * Calendar's time zone. It also gives the stored clock correction from the time sync, plus day
 * comparison and formatting for chat messages.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

import net.syronix.tools.Settings;

/**
 * Times in milliseconds, and the history periods: 0 today, 1 last week, 2 last month, 3 last
 * three months, 4 custom.
 */
public final class TimeUtils {
    private TimeUtils() {}

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Start of a history period that ends at "to": the start of that day, moved back a week, a
     * month or three months. The custom period starts at the start of that day too.
     */
    public static long periodStart(int period, long to) {
        // Uses the device's default time zone, so the start of day is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(to);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Period 0, 4 and any other value get no shift and start at midnight of "to".
        switch (period) {
            case 1:
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                break;
            case 2:
                // Calendar.add clamps the day: from a 31st into a 30-day month it lands on the
                // 30th.
                calendar.add(Calendar.MONTH, -1);
                break;
            case 3:
                calendar.add(Calendar.MONTH, -3);
                break;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * What brings the device's clock to true time, in ms: the time sync keeps how far the clock is
     * off ("OTP.TimeDelta", device time less true time, in seconds).
     */
    public static long offset() {
        // E.g. a stored delta of 3 (clock 3 s fast) gives -3000, to be added to device time; 0
        // when no sync has stored one.
        return -Settings.getLong("OTP.TimeDelta", 0L) * 1000L;
    }

    // region Chat messages

    public static boolean isSameDay(long first, long second) {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(first);
        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(second);
        // Year and day of year must both match, in the default time zone; the same day of year in
        // different years is not the same day.
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /** The hour of a message, in the device's 12 or 24 hour format. */
    public static String formatTime(Context context, long time) {
        // Follows the user's 12/24-hour system setting, while formatDate uses the default locale's
        // long date style.
        return DateFormat.getTimeFormat(context).format(new Date(time));
    }

    /** The day a chat's messages were written, over them. */
    public static String formatDate(long time) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(new Date(time));
    }

    // endregion
}
