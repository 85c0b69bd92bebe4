/*
 * Holds chart state in memory and hands back what the app set, drawing nothing: a list of charts
 * with one selected (selectedChart falls back to the first chart, or -1 when none), each with
 * windows of indicators, a flat names list kept in step with them, and objects with the points
 * where they were clicked. The names list starts with a null for the price series, so an
 * indicator's name sits at 1 plus the sizes of the windows before its own plus its place there;
 * add and delete keep both lists in step. An indicator goes through two calls: create stores its
 * defaults as pending for a chart and window, and add for that same chart moves it into a window.
 * load needs NativeCore.loadBase to accept the folder, reads charts.json there and falls back to
 * one chart when that gives none; save and shutdown write only symbol, period and mode back.
 * Selection changes, new indicators, drawn objects and edits are reported through
 * Publisher.pumpMessage and ChartSurface callbacks.
 */
package net.syronix.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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

import net.syronix.metatrader5.types.ChartColorInfo;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.ui.charts.ChartSurface;
import net.syronix.ui.Publisher;

import unnamed.ChartPeriods;

/**
 * Stand-in for the native chart renderer's state (see NativeCore): the charts with their symbol,
 * period, mode (0 bars, 1 candles, 2 line), cursor mode, settings and colours; their windows and
 * the indicators in them; the terminal's pending indicator (made before it is added); the chart
 * objects and the object type being drawn. It keeps what the app sets and hands it back, and draws
 * nothing. An object is "drawn" by a click on the chart in cursor mode 1000: it is made at no
 * point (zero data) and a long press near that click finds it again. The charts' symbols, periods
 * and modes are kept in charts.json in the charts folder. Reset from NativeCore.reset().
 */
public final class ChartsCore {
    /** The indicators the terminal offers, and those that draw in a window of their own. */
    public static final List<String> INDICATORS = Arrays.asList("Moving Average", "Bollinger Bands",
            "Average Directional Movement Index", "Envelopes", "Standard Deviation", "Ichimoku Kinko Hyo",
            "Average True Range", "Bears Power", "Bulls Power", "Commodity Channel Index", "DeMarker", "Force Index",
            "Momentum", "Moving Average of Oscillator", "Relative Strength Index", "Relative Vigor Index",
            "Williams' Percent Range", "Accumulation/Distribution", "Money Flow Index", "On Balance Volume", "Volumes",
            "Accelerator Oscillator", "Awesome Oscillator", "Gator Oscillator", "Alligator", "Market Facilitation Index",
            "Parabolic SAR", "Fractals", "MACD", "Stochastic Oscillator");
    private static final List<String> MAIN_WINDOW = Arrays.asList("Moving Average", "Bollinger Bands", "Envelopes",
            "Ichimoku Kinko Hyo", "Alligator", "Parabolic SAR", "Fractals");
    /** Colour schemes (ChartColorInfo.SCHEME_*): background, foreground, grid, up, down, line, bear, bull, bid, ask, last, stops, volume. */
    private static final Map<Integer, int[]> SCHEMES = new LinkedHashMap<>();
    static {
        SCHEMES.put(ChartColorInfo.SCHEME_GREEN_ON_BLACK, new int[] {0xFF000000, 0xFFFFFFFF, 0xFF2F4F4F, 0xFF00FF00,
                0xFF00FF00, 0xFF00FF00, 0xFF000000, 0xFFFFFFFF, 0xFFC0C0C0, 0xFFFF0000, 0xFFC0C0C0, 0xFFFF0000, 0xFF32CD32});
        SCHEMES.put(ChartColorInfo.SCHEME_BLACK_ON_WHITE, new int[] {0xFFFFFFFF, 0xFF000000, 0xFFC0C0C0, 0xFF000000,
                0xFF000000, 0xFF000000, 0xFF000000, 0xFFFFFFFF, 0xFFC0C0C0, 0xFFC0C0C0, 0xFFC0C0C0, 0xFFFF0000, 0xFF008000});
        SCHEMES.put(ChartColorInfo.SCHEME_COLOR_ON_WHITE, new int[] {0xFFFFFFFF, 0xFF505050, 0xFFE0E0E0, 0xFF2196F3,
                0xFFEF5350, 0xFF2196F3, 0xFFEF5350, 0xFF2196F3, 0xFFB0B0B0, 0xFFEF5350, 0xFFB0B0B0, 0xFFEF5350, 0xFF26A69A});
    }

    public static final class Chart {
        public final int id;
        public String symbol;
        public int period = 16385;
        public int mode = 1;
        public int cursor;
        public int scale = 8;
        public int volumes;
        public boolean ohlc, dataWindow, trade = true, separator, askLine, lastLine, objShared;
        public final ChartColorInfo colors = new ChartColorInfo();
        /** Window 0 is the main one; names holds the indicators' names in window order, after the series. */
        public final List<List<IndicatorInfo>> windows = new ArrayList<>();
        public final List<String> names = new ArrayList<>();
        public final Map<String, ObjectInfo> objects = new LinkedHashMap<>();
        final Map<String, float[]> points = new LinkedHashMap<>();

        Chart(int id, String symbol, boolean dark) {
            this.id = id;
            this.symbol = symbol;
            setColors(colors, scheme(dark ? ChartColorInfo.SCHEME_GREEN_ON_BLACK : ChartColorInfo.SCHEME_COLOR_ON_WHITE, dark));
            windows.add(new ArrayList<>());
            names.add(null);
        }
    }

    public static final List<Chart> charts = new ArrayList<>();
    public static int selected = -1;
    public static int maximized = -1;
    /** The indicator historyIndicatorCreate made, its chart, window and name. */
    public static IndicatorInfo pending;
    public static int pendingChart = -1;
    public static int pendingWindow = -1;
    public static String pendingName;
    /** The object type the next click in cursor mode 1000 draws. */
    public static int objectType = -1;
    private static int nextId;
    private static int objectCount;

    private ChartsCore() {}

    public static void reset() {
        charts.clear();
        selected = maximized = -1;
        pending = null;
        pendingChart = pendingWindow = -1;
        pendingName = null;
        objectType = -1;
        nextId = 0;
        objectCount = 0;
    }

    public static Chart chart(int id) {
        for (Chart chart : charts)
            if (chart.id == id)
                return chart;
        return null;
    }

    public static int selectedChart() {
        if (chart(selected) == null)
            selected = charts.isEmpty() ? -1 : charts.get(0).id;
        return selected;
    }

    // Charts

    /** Loads the charts of charts.json in the folder, or one chart of the first selected symbol. */
    public static boolean load(String path) {
        if (!NativeCore.loadBase("charts", path))
            return false;
        charts.clear();
        final File file = new File(path, "charts.json");
        try {
            if (file.exists()) {
                final JSONArray list = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                        .getJSONArray("charts");
                for (int i = 0; i < list.length(); i++) {
                    final Chart chart = alloc(false);
                    chart.symbol = list.getJSONObject(i).getString("symbol");
                    chart.period = list.getJSONObject(i).getInt("period");
                    chart.mode = list.getJSONObject(i).getInt("mode");
                }
            }
        } catch (IOException | JSONException e) {
            charts.clear();
        }
        if (charts.isEmpty())
            alloc(false);
        ChartSurface.onTerminalLoad();
        ChartSurface.onStateChanged(2, -1);
        return true;
    }

    public static boolean save() {
        final String path = NativeCore.bases.get("charts");
        if (path == null)
            return false;
        try {
            final JSONArray list = new JSONArray();
            for (Chart chart : charts)
                list.put(new JSONObject().put("symbol", chart.symbol).put("period", chart.period).put("mode", chart.mode));
            new File(path).mkdirs();
            Files.write(new File(path, "charts.json").toPath(),
                    new JSONObject().put("charts", list).toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    public static void shutdown() {
        ChartSurface.onTerminalUnload();
        save();
        NativeCore.shutdownBase("charts");
        charts.clear();
        selected = maximized = -1;
    }

    /** A new chart of the selected chart's symbol (else the first selected one); it is selected. */
    public static Chart alloc(boolean dark) {
        final Chart current = chart(selectedChart());
        final String symbol = current != null ? current.symbol
                : NativeCore.selected.isEmpty() ? MarketCore.name(1) : NativeCore.selected.get(0);
        final Chart chart = new Chart(nextId++, symbol, dark);
        charts.add(chart);
        selected = chart.id;
        return chart;
    }

    public static boolean free(int id) {
        final boolean removed = charts.remove(chart(id));
        selectedChart();
        return removed;
    }

    /** Moves the chart at index from by delta places. */
    public static boolean shift(int from, int delta) {
        if (from < 0 || from >= charts.size() || from + delta < 0 || from + delta >= charts.size())
            return false;
        charts.add(from + delta, charts.remove(from));
        return true;
    }

    /** A new symbol or period: the chart's state goes to "symbol changed" and back to ready. */
    public static void changed(Chart chart) {
        Publisher.pumpMessage(1004, 0, chart.id, null);
        ChartSurface.onStateChanged(0, chart.id);
        ChartSurface.onStateChanged(2, chart.id);
    }

    public static void cursor(int id, int mode) {
        for (Chart chart : charts)
            if (id == -1 || chart.id == id)
                chart.cursor = mode;
    }

    // Colours

    public static ChartColorInfo scheme(int type, boolean dark) {
        final int[] c = SCHEMES.containsKey(type) ? SCHEMES.get(type) : SCHEMES.get(ChartColorInfo.SCHEME_COLOR_ON_WHITE);
        final ChartColorInfo info = new ChartColorInfo();
        info.background = dark && type == ChartColorInfo.SCHEME_COLOR_ON_WHITE ? 0xFF1E1E1E : c[0];
        info.foreground = dark && type == ChartColorInfo.SCHEME_COLOR_ON_WHITE ? 0xFFE0E0E0 : c[1];
        info.grid = c[2];
        info.chartUp = c[3];
        info.chartDown = c[4];
        info.chartLine = c[5];
        info.bearCandle = c[6];
        info.bullCandle = c[7];
        info.bid = c[8];
        info.ask = c[9];
        info.last = c[10];
        info.stopLevel = c[11];
        info.volume = c[12];
        info.type = SCHEMES.containsKey(type) ? type : ChartColorInfo.SCHEME_COLOR_ON_WHITE;
        return info;
    }

    public static void setColors(ChartColorInfo to, ChartColorInfo from) {
        to.background = from.background;
        to.foreground = from.foreground;
        to.grid = from.grid;
        to.chartUp = from.chartUp;
        to.chartDown = from.chartDown;
        to.chartLine = from.chartLine;
        to.bearCandle = from.bearCandle;
        to.bullCandle = from.bullCandle;
        to.bid = from.bid;
        to.ask = from.ask;
        to.last = from.last;
        to.stopLevel = from.stopLevel;
        to.volume = from.volume;
        to.type = from.type;
    }

    /** A preset scheme takes its colours for the theme; custom colours are kept as given. */
    public static void setScheme(Chart chart, ChartColorInfo info, boolean dark) {
        setColors(chart.colors, info.type == ChartColorInfo.SCHEME_CUSTOM ? info : scheme(info.type, dark));
    }

    // Indicators

    /** The windows' indicator names; the main window's first entry is the chart's symbol. */
    public static List<String[]> windows(Chart chart) {
        final List<String[]> result = new ArrayList<>();
        int index = 0;
        for (int w = 0; w < chart.windows.size(); w++) {
            final List<String> names = new ArrayList<>();
            if (w == 0)
                names.add(chart.symbol);
            for (IndicatorInfo ignored : chart.windows.get(w))
                names.add(chart.names.get(++index));
            result.add(names.toArray(new String[0]));
        }
        return result;
    }

    /** Index idc of window wnd's entries (the main window's entry 0 is the price series). */
    private static int position(Chart chart, int wnd, int idc) {
        if (chart == null || wnd < 0 || wnd >= chart.windows.size())
            return -1;
        final int index = wnd == 0 ? idc - 1 : idc;
        return index >= 0 && index < chart.windows.get(wnd).size() ? index : -1;
    }

    public static IndicatorInfo indicator(int chartId, int wnd, int idc) {
        final Chart chart = chart(chartId);
        final int index = position(chart, wnd, idc);
        return index < 0 ? null : chart.windows.get(wnd).get(index);
    }

    private static int nameIndex(Chart chart, int wnd, int index) {
        int n = 1;
        for (int w = 0; w < wnd; w++)
            n += chart.windows.get(w).size();
        return n + index;
    }

    public static String name(int chartId, int wnd, int idc) {
        final Chart chart = chart(chartId);
        final int index = position(chart, wnd, idc);
        return index < 0 ? null : chart.names.get(nameIndex(chart, wnd, index));
    }

    public static int create(int chartId, int wnd, String name) {
        if (chart(chartId) == null || !INDICATORS.contains(name))
            return -1;
        pending = defaults(name);
        pendingChart = chartId;
        pendingWindow = wnd;
        pendingName = name;
        return 0;
    }

    /**
     * Adds the pending indicator to its window; one that draws in a window of its own (or a window
     * that isn't there) gets a new window.
     */
    public static int add(int chartId) {
        final Chart chart = chart(chartId);
        if (pending == null || chart == null || pendingChart != chartId)
            return -1;
        int wnd = pendingWindow;
        if (wnd < 0 || wnd >= chart.windows.size() || (wnd == 0 && !MAIN_WINDOW.contains(pendingName))) {
            chart.windows.add(new ArrayList<>());
            wnd = chart.windows.size() - 1;
        }
        final List<IndicatorInfo> window = chart.windows.get(wnd);
        chart.names.add(nameIndex(chart, wnd, window.size()), pendingName);
        window.add(pending);
        pending = null;
        pendingName = null;
        Publisher.pumpMessage(1003, 0, 0, null);
        return wnd;
    }

    /** Removes an indicator; a window other than the main one goes with its last indicator. */
    public static boolean delete(int chartId, int wnd, int idc) {
        final Chart chart = chart(chartId);
        final int index = position(chart, wnd, idc);
        if (index < 0)
            return false;
        chart.names.remove(nameIndex(chart, wnd, index));
        chart.windows.get(wnd).remove(index);
        if (wnd > 0 && chart.windows.get(wnd).isEmpty())
            chart.windows.remove(wnd);
        return true;
    }

    public static void copy(IndicatorInfo to, IndicatorInfo from) {
        to.data = from.data.clone();
        to.apply = from.apply;
        to.periods = from.periods == null ? null : from.periods.clone();
        to.canCalculateFromBase = from.canCalculateFromBase;
        to.canCalculateFromPrevious = from.canCalculateFromPrevious;
        to.graph.clear();
        for (IndicatorInfo.GraphInfo graph : from.graph) {
            final IndicatorInfo.GraphInfo copy = new IndicatorInfo.GraphInfo();
            copy.copy(graph);
            to.graph.add(copy);
        }
        copyLevels(to, from);
    }

    /** The default parameters, styles and periods; the levels have their own defaults. */
    public static void resetSettings(IndicatorInfo indicator, String name) {
        final IndicatorInfo levels = new IndicatorInfo();
        copyLevels(levels, indicator);
        copy(indicator, defaults(name));
        copyLevels(indicator, levels);
    }

    public static void copyLevels(IndicatorInfo to, IndicatorInfo from) {
        to.levels.clear();
        for (IndicatorInfo.LevelInfo level : from.levels)
            to.levels.add(new IndicatorInfo.LevelInfo(level.name, level.level, level.color, level.width, level.style));
    }

    /**
     * The defaults of an indicator. Its parameters are where its parameter rows read them: in the
     * 8-byte slots of data (GraphSettingsBase), or as the four older settings classes keep them.
     */
    public static IndicatorInfo defaults(String name) {
        final IndicatorInfo info = new IndicatorInfo();
        final ByteBuffer data = ByteBuffer.wrap(info.data).order(ByteOrder.nativeOrder());
        info.apply = 1;
        info.periods = ChartPeriods.PERIODS.clone();
        switch (name) {
            case "Moving Average":
                slots(data, 14, 0, 0);
                graphs(info, "MA", 0xFFFF0000);
                break;
            case "Bollinger Bands":
                slots(data, 20, 0, 2.0);
                graphs(info, "Middle", 0xFF20B2AA, "Upper", 0xFF20B2AA, "Lower", 0xFF20B2AA);
                break;
            case "Average Directional Movement Index":
                slots(data, 14);
                graphs(info, "ADX", 0xFF20B2AA, "+DI", 0xFFFFD700, "-DI", 0xFF87CEEB);
                break;
            case "Envelopes":
                slots(data, 14, 0, 0, 0, 0.1);
                graphs(info, "Upper", 0xFF0000FF, "Lower", 0xFFFF0000);
                break;
            case "Standard Deviation":
                ints(data, 20, 0);
                graphs(info, "StdDev", 0xFF0000FF);
                break;
            case "Ichimoku Kinko Hyo":
                slots(data, 9, 26, 52);
                graphs(info, "Tenkan-sen", 0xFFFF0000, "Kijun-sen", 0xFF0000FF, "Senkou Span A", 0xFFF4A460,
                        "Senkou Span B", 0xFFD8BFD8, "Chikou Span", 0xFF00FF00);
                break;
            case "Average True Range":
            case "Bears Power":
            case "Bulls Power":
            case "Relative Vigor Index":
                slots(data, name.startsWith("B") ? 13 : name.startsWith("R") ? 10 : 14);
                graphs(info, name, 0xFF1E90FF);
                break;
            case "Commodity Channel Index":
                slots(data, 14);
                info.apply = 6;
                graphs(info, "CCI", 0xFF20B2AA);
                levels(info, -100, 100);
                break;
            case "DeMarker":
                slots(data, 14);
                graphs(info, "DeMarker", 0xFF1E90FF);
                levels(info, 0.3, 0.7);
                break;
            case "Force Index":
                slots(data, 13, 0, 0);
                graphs(info, "Force", 0xFF1E90FF);
                break;
            case "Momentum":
            case "Relative Strength Index":
            case "Williams' Percent Range":
                slots(data, 14);
                graphs(info, name, 0xFF1E90FF);
                if (name.startsWith("R"))
                    levels(info, 30, 70);
                else if (name.startsWith("W"))
                    levels(info, -80, -20);
                else
                    levels(info, 100);
                break;
            case "Moving Average of Oscillator":
                ints(data, 12, 26, 9);
                graphs(info, "OsMA", 0xFFC0C0C0);
                break;
            case "Accumulation/Distribution":
            case "On Balance Volume":
                slots(data, 0);
                graphs(info, name, 0xFF20B2AA);
                break;
            case "Money Flow Index":
                slots(data, 14, 0);
                graphs(info, "MFI", 0xFF1E90FF);
                levels(info, 20, 80);
                break;
            case "Volumes":
                slots(data, 0);
                graphs(info, "Volumes", 0xFF32CD32);
                info.graph.get(0).colors[1] = 0xFFFF0000;
                info.graph.get(0).colorsTotal = 2;
                break;
            case "Accelerator Oscillator":
            case "Awesome Oscillator":
                graphs(info, name, 0xFF008000);
                info.graph.get(0).colors[1] = 0xFFFF0000;
                info.graph.get(0).colorsTotal = 2;
                break;
            case "Gator Oscillator":
                ints(data, 13, 8, 8, 5, 5, 3, 2);
                info.apply = 5;
                graphs(info, "Upper", 0xFF008000, "Lower", 0xFF008000);
                for (IndicatorInfo.GraphInfo graph : info.graph) {
                    graph.colors[1] = 0xFFFF0000;
                    graph.colorsTotal = 2;
                }
                break;
            case "Alligator":
                slots(data, 13, 8, 8, 5, 5, 3, 2);
                info.apply = 5;
                graphs(info, "Jaws", 0xFF0000FF, "Teeth", 0xFFFF0000, "Lips", 0xFF00FF00);
                break;
            case "Market Facilitation Index":
                ints(data, 0);
                graphs(info, "BWMFI", 0xFF00FF00);
                info.graph.get(0).colors[1] = 0xFF8B4513;
                info.graph.get(0).colors[2] = 0xFF0000FF;
                info.graph.get(0).colors[3] = 0xFFFFC0CB;
                info.graph.get(0).colorsTotal = 4;
                break;
            case "Parabolic SAR":
                slots(data, 0.02, 0.2);
                graphs(info, "SAR", 0xFF00FF00);
                break;
            case "Fractals":
                graphs(info, "Up", 0xFF808080, "Down", 0xFF808080);
                break;
            case "MACD":
                slots(data, 12, 26, 9);
                graphs(info, "MACD", 0xFFC0C0C0, "Signal", 0xFFFF0000);
                break;
            case "Stochastic Oscillator":
                slots(data, 5, 3, 3, 0, 0);
                graphs(info, "Main", 0xFF20B2AA, "Signal", 0xFFFF0000);
                levels(info, 20, 80);
                break;
        }
        return info;
    }

    private static void slots(ByteBuffer data, Number... values) {
        for (int i = 0; i < values.length; i++)
            if (values[i] instanceof Double)
                data.putDouble(8 * i, (Double) values[i]);
            else
                data.putInt(8 * i, values[i].intValue());
    }

    private static void ints(ByteBuffer data, int... values) {
        for (int i = 0; i < values.length; i++)
            data.putInt(4 * i, values[i]);
    }

    private static void graphs(IndicatorInfo info, Object... nameColor) {
        for (int i = 0; i < nameColor.length; i += 2) {
            final IndicatorInfo.GraphInfo graph = new IndicatorInfo.GraphInfo();
            graph.name = (String) nameColor[i];
            graph.width = 1;
            graph.colorsTotal = 1;
            graph.colors[0] = (Integer) nameColor[i + 1];
            info.graph.add(graph);
        }
    }

    private static void levels(IndicatorInfo info, double... values) {
        for (double value : values)
            info.levels.add(new IndicatorInfo.LevelInfo("", value, 0xFFC0C0C0, 1, 2));
    }

    // Objects

    /** Draws an object of the selected type where the chart was clicked, and ends the drawing. */
    public static boolean draw(Chart chart, float x, float y) {
        if (chart.cursor != 1000 || objectType < 0)
            return false;
        String name;
        do
            name = ObjectInfo.getType(objectType) + " " + ++objectCount;
        while (chart.objects.containsKey(name));
        final ObjectInfo object = defaultObject(objectType);
        object.name = name;
        object.symbol = chart.symbol;
        chart.objects.put(name, object);
        chart.points.put(name, new float[] {x, y});
        cursor(-1, 0);
        Publisher.pumpMessage(1019, objectType, 0, null);
        Publisher.pumpMessage(1014, 0, 0, name);
        return true;
    }

    /** A type's defaults: blue, 1 pixel, on every period, the Fibonacci levels where it has levels. */
    public static ObjectInfo defaultObject(int type) {
        final ObjectInfo object = new ObjectInfo(null, type, 0xFF1E90FF, 1, false, new byte[96], null, null,
                ChartPeriods.PERIODS.clone());
        if (object.hasLevels()) {
            object.levels = new ArrayList<>();
            for (double level : new double[] {0, 0.236, 0.382, 0.5, 0.618, 1})
                object.levels.add(new ObjectInfo.Level(level == 0 ? "" : String.valueOf(level * 100), level,
                        0xFFC0C0C0, 1, 2));
        }
        return object;
    }

    public static ObjectInfo copy(ObjectInfo object) {
        List<ObjectInfo.Level> levels = null;
        if (object.levels != null) {
            levels = new ArrayList<>();
            for (ObjectInfo.Level level : object.levels)
                levels.add(new ObjectInfo.Level(level.name, level.level, level.color, level.width, level.style));
        }
        return new ObjectInfo(object.name, object.type, object.color, object.width, object.draw_background,
                object.getData() == null ? null : object.getData().clone(), levels, object.symbol,
                object.periods == null ? null : object.periods.clone());
    }

    /** The object a long press at x, y hits: one drawn within 24 pixels of there. */
    public static String tapTest(Chart chart, float x, float y) {
        for (Map.Entry<String, float[]> point : chart.points.entrySet())
            if (Math.abs(point.getValue()[0] - x) <= 24 && Math.abs(point.getValue()[1] - y) <= 24)
                return point.getKey();
        return null;
    }

    /** Replaces an object (perhaps under a new name) where it stands in the list. */
    public static boolean update(Chart chart, String oldName, ObjectInfo object, byte[] data) {
        if (chart == null || !chart.objects.containsKey(oldName))
            return false;
        final ObjectInfo stored = copy(object);
        stored.setData(data == null ? null : data.clone());
        final Map<String, ObjectInfo> objects = new LinkedHashMap<>(chart.objects);
        final Map<String, float[]> points = new LinkedHashMap<>(chart.points);
        chart.objects.clear();
        chart.points.clear();
        for (Map.Entry<String, ObjectInfo> entry : objects.entrySet()) {
            final boolean edited = entry.getKey().equals(oldName);
            chart.objects.put(edited ? stored.name : entry.getKey(), edited ? stored : entry.getValue());
            chart.points.put(edited ? stored.name : entry.getKey(), points.get(entry.getKey()));
        }
        Publisher.pumpMessage(1003, 0, 0, null);
        return true;
    }
}
