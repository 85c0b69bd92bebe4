/*
 * Holds, in static fields, the state the shadow classes of this package share: the bases loaded,
 * by name and path, the clock offset, the history period and sort, the selected symbols and the
 * one-click answers. reset() clears all of it and resets every other core class, so each test
 * calls it first; market() reads market.json once and keeps it across resets. loadSelected
 * registers the "selected" base, then fills the list from the file at that path, or from the
 * symbols market.json marks selected; saveSelected writes the list back, one name a line, to the
 * registered path.
 */
package net.syronix.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the terminal's native library (the client engine of a trade server, and the chart
 * renderer): the shared state behind the Shadow* classes of this package. It keeps what the app
 * hands the natives and hands it back, reads its market data from market.json, connects nowhere
 * and draws nothing. Static: tests call reset() before each test.
 */
public final class NativeCore {
    /** Set by a test to make the library load fail with this message. */
    public static String loadError;
    /** Bases loaded now, by name ("symbols", "trade" ...), with the path each was loaded from. */
    public static final Map<String, String> bases = new LinkedHashMap<>();
    public static boolean initialized;
    public static long timeDelta;
    public static int newsLanguage;
    public static int networkShutdowns;
    /** History period: type, from and to (ms). */
    public static int historyPeriod;
    public static long historyFrom;
    public static long historyTo;
    /** History sort per type (0 positions, 1 deals, 2 orders): mode and descending. */
    public static final int[] historySortMode = new int[3];
    public static final boolean[] historySortDescending = new boolean[3];
    /** Selected symbols, in order. */
    public static final List<String> selected = new ArrayList<>();
    public static List<String> preferential = new ArrayList<>();
    /** Whether the user accepted the one-click trading disclaimer, and whether it was ever answered. */
    public static boolean oneClickAccepted;
    public static boolean oneClickShown;

    private static JSONObject market;

    private NativeCore() {}

    public static void reset() {
        loadError = null;
        bases.clear();
        initialized = false;
        timeDelta = 0;
        newsLanguage = 0;
        networkShutdowns = 0;
        historyPeriod = 0;
        historyFrom = 0;
        historyTo = 0;
        Arrays.fill(historySortMode, 0);
        Arrays.fill(historySortDescending, false);
        selected.clear();
        preferential = new ArrayList<>();
        // the account side
        AccountsCore.reset();
        // mail and news
        MailCore.reset();
        NewsCore.reset();
        // the market side
        MarketCore.reset();
        oneClickAccepted = false;
        oneClickShown = false;
        // the one-time password generator
        OtpCore.reset();
        // the labels
        ShadowWhiteLabelsLoader.reset();
        // the push notifications
        ShadowNotificationsBase.reset();
        // the charts
        ChartsCore.reset();
        // the trade side
        TradeCore.reset();
        // the history
        HistoryCore.reset();
        // the depth of market
        BooksCore.reset();
    }

    public static void loadLibrary() {
        if (loadError != null)
            throw new UnsatisfiedLinkError(loadError);
    }

    /**
     * The market data file: "groups" (names), "symbols" (name, description, group, digits, bid,
     * ask, selected by default, and what their specification gives: see MarketCore), "selectedMax"
     * (the most symbols the quotes list takes) and "conGroup" (the account group's commissions).
     */
    public static JSONObject market() {
        if (market == null) {
            try (InputStream in = NativeCore.class.getResourceAsStream("/market.json")) {
                market = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("market.json: " + e.getMessage(), e);
            }
        }
        return market;
    }

    public static boolean loadBase(String name, String path) {
        if (path == null)
            return false;
        bases.put(name, path);
        return true;
    }

    public static void shutdownBase(String name) {
        bases.remove(name);
    }

    /**
     * The selected symbols stored at path, one a line, or those the market data selects when the
     * file is not there yet.
     */
    public static boolean loadSelected(String path) {
        if (!loadBase("selected", path))
            return false;
        selected.clear();
        File file = new File(path);
        try {
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                    if (!line.isEmpty())
                        selected.add(line);
            } else {
                JSONArray symbols = market().getJSONArray("symbols");
                for (int i = 0; i < symbols.length(); i++)
                    if (symbols.getJSONObject(i).optBoolean("selected"))
                        selected.add(symbols.getJSONObject(i).getString("name"));
            }
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    public static boolean saveSelected() {
        String path = bases.get("selected");
        if (path == null)
            return false;
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), String.join("\n", selected).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
