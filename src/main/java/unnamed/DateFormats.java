/*
 * Static helpers for chat timestamps: the is* tests compare a date with the current moment in the
 * default calendar, and each format* renders a time in milliseconds in its own style.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The time of a chat list row: the hour today, the weekday this week, the day this year, else the
 * full date.
 */
public final class DateFormats {
    private DateFormats() {}

    /**
     * The year must always match; for YEAR that is the whole test, otherwise the given field must
     * match too, such as DAY_OF_YEAR for today.
     */
    private static boolean same(Date date, int field) {
        // The current time is read on every call, so results change as the clock passes midnight.
        final Calendar now = Calendar.getInstance();
        final Calendar then = Calendar.getInstance();
        then.setTime(date);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && (field == Calendar.YEAR || now.get(field) == then.get(field));
    }

    public static boolean isToday(Date date) {
        return same(date, Calendar.DAY_OF_YEAR);
    }

    public static boolean isThisWeek(Date date) {
        return same(date, Calendar.WEEK_OF_YEAR);
    }

    public static boolean isThisYear(Date date) {
        return same(date, Calendar.YEAR);
    }

    public static String formatToday(Context context, long time) {
        // Follows the device's 12- or 24-hour setting through the context.
        return DateFormat.getTimeFormat(context).format(new Date(time));
    }

    public static String formatThisWeek(Context context, long time) {
        // Short weekday name in the default locale; the context is not used.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(time));
    }

    public static String formatThisYear(long time) {
        return new SimpleDateFormat("d MMM", Locale.getDefault()).format(new Date(time));
    }

    public static String formatFull(long time) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(time));
    }
}
