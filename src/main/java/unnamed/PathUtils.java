/*
 * Builds every folder path by appending to getRootPath, so a null context flows through append and
 * gives null at every level. Each public getter starts a fresh StringBuilder, so appending a file
 * name to one result never changes another. Server names and account numbers are inserted exactly
 * as given.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import net.syronix.metatrader5.MetaTrader5;

/**
 * Where the terminal keeps its files, all under the app's files folder. Each call returns a new
 * builder ending in a separator, so a caller appends a file name directly, or null when the app
 * context is not known yet. Layout: bases/&lt;server&gt;/ holds a server's bases, charts/ the chart
 * windows, indicators/ the indicator base, cache/ the history cache, logs/ the journal.
 */
public final class PathUtils {
    private PathUtils() {}

    public static StringBuilder getDataPath(Context context) {
        // A null context gives null; otherwise the result is the absolute files folder plus '/'.
        return context == null ? null : new StringBuilder(context.getFilesDir().getAbsolutePath()).append('/');
    }

    /**
     * Reads the context from MetaTrader5.getAppContext on every call.
     */
    public static StringBuilder getRootPath() {
        return getDataPath(MetaTrader5.getAppContext());
    }

    public static StringBuilder getBasePath() {
        return append(getRootPath(), "bases/");
    }

    public static StringBuilder getChartsPath() {
        return append(getRootPath(), "charts/");
    }

    /**
     * A named folder of the server's bases, e.g. bases/Demo/symbols/.
     */
    public static StringBuilder getServerPath(String server, String name) {
        return append(getServerFolder(server), name + "/");
    }

    /**
     * The server's folder; it also holds the server's history.
     */
    public static StringBuilder getServerFolder(String server) {
        return append(getBasePath(), server + "/");
    }

    public static StringBuilder getHistoryPath(String server) {
        return append(getServerFolder(server), "history/");
    }

    /**
     * The account's trade base.
     */
    public static StringBuilder getTradePath(String server, long account) {
        // Server "Demo" and account 12345 give <files>/bases/Demo/trade/12345/.
        return append(getServerFolder(server), "trade/" + account + "/");
    }

    /**
     * Where an account's trade base was kept before; restoreBases moves what is there into getTradePath.
     */
    public static StringBuilder getOldTradePath(String server, long account) {
        // Here the layout starts at the root with the server next: the same pair gives
        // <files>/trade/Demo/12345/.
        return append(getRootPath(), "trade/" + server + "/" + account + "/");
    }

    /**
     * The account's mailbox.
     */
    public static StringBuilder getMailPath(String server, long account) {
        return append(getServerFolder(server), "mail/" + account + "/");
    }

    /**
     * Where an account's mailbox was kept before; restoreBases moves what is there into getMailPath.
     */
    public static StringBuilder getOldMailPath(String server, long account) {
        return append(getRootPath(), "mail/" + server + "/" + account + "/");
    }

    public static StringBuilder getIndicatorsPath() {
        return append(getRootPath(), "indicators/");
    }

    /**
     * The history cache, cleared once a day.
     */
    public static StringBuilder getCachePath() {
        return append(getRootPath(), "cache/");
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so that case goes
        // straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursively(child);
        }
        // The result reflects only this file's delete; if a child could not be removed, the folder
        // stays non-empty and this returns false.
        return file.delete();
    }

    /**
     * Appends in place and returns the same builder; null passes through.
     */
    private static StringBuilder append(StringBuilder path, String name) {
        return path == null ? null : path.append(name);
    }
}
