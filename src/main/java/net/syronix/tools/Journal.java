/*
 * A static, process-wide journal. add timestamps a line, echoes it to the system log and puts it
 * into two lists, both guarded by the lines lock. lines is a rolling window for the screen, and
 * getLines hands out a copy of it. pending holds lines not yet on disk; flush appends them to the
 * current day's file and empties pending only after every line was written.
 */
package net.syronix.tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.PathUtils;

/**
 * The terminal's journal. Each line is "time, tag, message"; the newest lines are kept in memory
 * for the journal screen, and flush() appends the lines not yet written to the day's log file,
 * logs/yyyyMMdd.log under the root path, which a report can attach.
 */
public final class Journal {
    private static final int KEPT_LINES = 2000;
    private static final List<String> lines = new ArrayList<>();
    /**
     * Separate from lines and not trimmed: it holds everything added since the last successful
     * flush.
     */
    private static final List<String> pending = new ArrayList<>();

    private Journal() {}

    /**
     * The message is a format when arguments are given, as in add("Terminal", "code=%1$d", code);
     * without them it is taken as is.
     */
    public static void add(String tag, String message, Object... args) {
        // Without arguments the message skips String.format, so a literal % in it is kept as is.
        String text = args.length == 0 ? message : String.format(Locale.ENGLISH, message, args);
        // A SimpleDateFormat instance is not thread-safe, so one is created per call rather than
        // shared between concurrent add calls.
        String line = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date()) + "\t" + tag + "\t" + text;
        Log.i(tag, text);
        synchronized (lines) {
            lines.add(line);
            if (lines.size() > KEPT_LINES)
                lines.remove(0);
            pending.add(line);
        }
    }

    /**
     * Debug output goes to the system log only, not to the journal.
     */
    public static void debug(String message, Object... args) {
        Log.d("Journal", args.length == 0 ? message : String.format(Locale.ENGLISH, message, args));
    }

    /**
     * The kept lines, oldest first.
     */
    public static List<String> getLines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /**
     * Path of today's log file, or null when the root path is not known yet.
     */
    public static String getLogPath() {
        StringBuilder root = PathUtils.getRootPath();
        if (root == null)
            return null;
        return root.append("logs/").append(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date())).append(".log").toString();
    }

    /**
     * Lines that can't be written stay pending for the next flush.
     */
    public static void flush() {
        synchronized (lines) {
            // The path is worked out per flush from the current date. Lines added before midnight
            // and flushed after it go to the new day's file.
            String path = getLogPath();
            if (path == null || pending.isEmpty())
                return;
            File file = new File(path);
            // Creates the logs folder on first use; its result is not checked, and a missing
            // folder surfaces as the IOException below.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                for (String line : pending)
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                // Cleared only after the whole loop. If a write fails partway, every pending line
                // is kept, so the lines before the failure are written again on the next flush.
                pending.clear();
            } catch (IOException e) {
                // The failure goes to the system log only; adding it to the journal here would add
                // to pending while it is being flushed.
                Log.w("Journal", "Can't write " + path + ": " + e.getMessage());
            }
        }
    }
}
