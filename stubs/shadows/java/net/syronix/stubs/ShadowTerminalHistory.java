package net.syronix.stubs;

import java.lang.reflect.Constructor;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.ChartColorInfo;
import net.syronix.metatrader5.types.ChartWindowInfo;
import net.syronix.metatrader5.types.DataWindowRecord;
import net.syronix.metatrader5.types.IndicatorDescription;
import net.syronix.metatrader5.types.IndicatorInfo;

/**
 * Stand-in for the natives of TerminalHistory (see NativeCore): the charts, their windows and
 * indicators are ChartsCore's.
 */
@Implements(value = TerminalHistory.class, isInAndroidSdk = false)
public class ShadowTerminalHistory extends ShadowTerminalTrade {
    @Implementation
    protected boolean historyInitialize(String userPath, int cacheSize) {
        return NativeCore.loadBase("history", userPath);
    }

    @Implementation
    protected boolean indicatorsInitialize(String userPath) {
        return NativeCore.loadBase("indicators", userPath);
    }

    @Implementation
    protected boolean chartLoad(String path) {
        return ChartsCore.load(path);
    }

    @Implementation
    protected void historyBaseShutdown() {
        NativeCore.shutdownBase("history");
        NativeCore.shutdownBase("indicators");
        ChartsCore.shutdown();
    }

    // Charts

    private static ChartsCore.Chart chart(int id) {
        return ChartsCore.chart(id);
    }

    @Implementation
    protected int historyAllocChart(boolean dark) {
        return NativeCore.bases.containsKey("charts") ? ChartsCore.alloc(dark).id : -1;
    }

    @Implementation
    protected boolean historyFreeChart(int chartId) {
        return ChartsCore.free(chartId);
    }

    @Implementation
    protected void historyMaximizeChart(int chartId) {
        ChartsCore.maximized = chartId;
    }

    @Implementation
    protected boolean historySelectChart(int chartId) {
        if (chart(chartId) == null)
            return false;
        ChartsCore.selected = chartId;
        return true;
    }

    @Implementation
    protected int historySelectedChart() {
        return ChartsCore.selectedChart();
    }

    @Implementation
    protected int historyMaximizedChart() {
        return ChartsCore.maximized;
    }

    @Implementation
    protected int[] historyChartsList() {
        final int[] ids = new int[ChartsCore.charts.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ChartsCore.charts.get(i).id;
        return ids;
    }

    @Implementation
    protected void historyChartMode(int chartId, int mode) {
        if (chart(chartId) != null)
            chart(chartId).mode = mode;
    }

    @Implementation
    protected int historyChartMode(int chartId) {
        return chart(chartId) == null ? 0 : chart(chartId).mode;
    }

    /** Nothing is drawn, so a window has no place on the screen. */
    @Implementation
    protected float[] historyChartWindowRect(int chartId, int window) {
        return new float[4];
    }

    /** 2 (ready) for a chart, 1 (not ready) for none. */
    @Implementation
    protected int historyChartState(int chartId) {
        return chart(chartId) == null ? 1 : 2;
    }

    /** Moves the chart at index chartIndex by delta places. */
    @Implementation
    protected boolean historyChartShift(int chartIndex, int delta) {
        return ChartsCore.shift(chartIndex, delta);
    }

    @Implementation
    protected int historyChartBorderRight(int chartId) {
        return 0;
    }

    @Implementation
    protected String historyChartSymbol(int chartId) {
        return chart(chartId) == null ? null : chart(chartId).symbol;
    }

    /** The symbol by its id. */
    @Implementation
    protected void historyChartSymbol(int chartId, int symbolId) {
        final String symbol = MarketCore.name(symbolId);
        if (chart(chartId) != null && symbol != null) {
            chart(chartId).symbol = symbol;
            ChartsCore.changed(chart(chartId));
        }
    }

    @Implementation
    protected int historyChartPeriod(int chartId) {
        return chart(chartId) == null ? 0 : chart(chartId).period;
    }

    @Implementation
    protected void historyChartPeriod(int chartId, int period) {
        if (chart(chartId) != null) {
            chart(chartId).period = period;
            ChartsCore.changed(chart(chartId));
        }
    }

    @Implementation
    protected int historyChartScale(int chartId) {
        return chart(chartId) == null ? 0 : chart(chartId).scale;
    }

    @Implementation
    protected void historyChartScale(int chartId, float focus, int step) {
    }

    @Implementation
    protected void historyChartScaleSet(int chartId, float value) {
        if (chart(chartId) != null)
            chart(chartId).scale = Math.max(1, Math.round(value));
    }

    @Implementation
    protected boolean historyChartSave() {
        return ChartsCore.save();
    }

    @Implementation
    protected boolean historyChartClick(int chartId, float x, float y) {
        return chart(chartId) != null && ChartsCore.draw(chart(chartId), x, y);
    }

    @Implementation
    protected int historyChartCursorMode(int chartId) {
        final ChartsCore.Chart chart = chart(chartId == -1 ? ChartsCore.selectedChart() : chartId);
        return chart == null ? 0 : chart.cursor;
    }

    @Implementation
    protected void historyChartCursorMode(int chartId, int mode) {
        ChartsCore.cursor(chartId, mode);
    }

    @Implementation
    protected boolean historyChartMove(int chartId, float x, float y, float shiftX, float shiftY, float kinetic,
                                       float kineticVelocity) {
        return chart(chartId) != null;
    }

    @Implementation
    protected boolean historyChartPointerDown(int chartId, float x, float y) {
        return chart(chartId) != null;
    }

    @Implementation
    protected boolean historyChartPointerUp(int chartId, float x, float y) {
        return chart(chartId) != null;
    }

    @Implementation
    protected boolean historyChartRuler(int chartId, int action, float x, float y) {
        return chart(chartId) != null;
    }

    /** No bar is under the cursor, so the data window is empty. */
    @Implementation
    protected boolean historyChartDataWindow(int chartId, List<DataWindowRecord> list) {
        return false;
    }

    // Chart settings

    @Implementation
    protected boolean historyChartLastLine(int chartId, boolean set) {
        return chart(chartId) != null && (chart(chartId).lastLine = set) == set;
    }

    @Implementation
    protected boolean historyChartLastLine(int chartId) {
        return chart(chartId) != null && chart(chartId).lastLine;
    }

    @Implementation
    protected boolean historyChartAskLine(int chartId, boolean set) {
        return chart(chartId) != null && (chart(chartId).askLine = set) == set;
    }

    @Implementation
    protected boolean historyChartAskLine(int chartId) {
        return chart(chartId) != null && chart(chartId).askLine;
    }

    @Implementation
    protected int historyChartVolumes(int chartId) {
        return chart(chartId) == null ? 0 : chart(chartId).volumes;
    }

    @Implementation
    protected void historyChartVolumes(int chartId, int mode) {
        if (chart(chartId) != null)
            chart(chartId).volumes = mode;
    }

    @Implementation
    protected boolean historyChartTrade(int chartId, boolean set) {
        return chart(chartId) != null && (chart(chartId).trade = set) == set;
    }

    @Implementation
    protected boolean historyChartTrade(int chartId) {
        return chart(chartId) != null && chart(chartId).trade;
    }

    @Implementation
    protected boolean historyChartOHLC(int chartId, boolean set) {
        return chart(chartId) != null && (chart(chartId).ohlc = set) == set;
    }

    @Implementation
    protected boolean historyChartOHLC(int chartId) {
        return chart(chartId) != null && chart(chartId).ohlc;
    }

    @Implementation
    protected boolean historyChartDataWindow(int chartId, boolean set) {
        return chart(chartId) != null && (chart(chartId).dataWindow = set) == set;
    }

    @Implementation
    protected boolean historyChartDataWindow(int chartId) {
        return chart(chartId) != null && chart(chartId).dataWindow;
    }

    @Implementation
    protected boolean historyChartSeparator(int chartId, boolean set) {
        return chart(chartId) != null && (chart(chartId).separator = set) == set;
    }

    @Implementation
    protected boolean historyChartSeparator(int chartId) {
        return chart(chartId) != null && chart(chartId).separator;
    }

    @Implementation
    protected boolean historyChartObjShared(int chartId, boolean set) {
        return chart(chartId) != null && (chart(chartId).objShared = set) == set;
    }

    @Implementation
    protected boolean historyChartObjShared(int chartId) {
        return chart(chartId) != null && chart(chartId).objShared;
    }

    // Colours

    @Implementation
    protected ChartColorInfo historyChartGetCurrentColors(int chartId) {
        if (chart(chartId) == null)
            return null;
        final ChartColorInfo colors = new ChartColorInfo();
        ChartsCore.setColors(colors, chart(chartId).colors);
        return colors;
    }

    /** The colours of a scheme (its type, as the colour settings ask) for a light or dark theme. */
    @Implementation
    protected ChartColorInfo historyChartGetDefaultColors(int scheme, boolean dark) {
        return ChartsCore.scheme(scheme, dark);
    }

    @Implementation
    protected void historyChartSetColorScheme(int chartId, int scheme, boolean dark) {
        if (chart(chartId) != null)
            ChartsCore.setColors(chart(chartId).colors, ChartsCore.scheme(scheme, dark));
    }

    @Implementation
    protected void historyChartSetColorScheme(int chartId, ChartColorInfo info, boolean dark) {
        if (chart(chartId) != null && info != null)
            ChartsCore.setScheme(chart(chartId), info, dark);
    }

    // Indicators

    @Implementation
    protected boolean historyChartWindows(int chartId, List<ChartWindowInfo> list) {
        if (chart(chartId) == null)
            return false;
        try {
            final Constructor<ChartWindowInfo> window = ChartWindowInfo.class.getDeclaredConstructor(String[].class);
            window.setAccessible(true);
            for (String[] indicators : ChartsCore.windows(chart(chartId)))
                list.add(window.newInstance((Object) indicators));
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected boolean historyIndicatorsGet(List<IndicatorDescription> list) {
        for (String name : ChartsCore.INDICATORS)
            list.add(new IndicatorDescription(name));
        return true;
    }

    @Implementation
    protected int historyIndicatorCreate(int chartId, int wndIdx, String name) {
        return ChartsCore.create(chartId, wndIdx, name);
    }

    @Implementation
    protected int historyIndicatorAdd(int chartId, boolean idcInfo) {
        return ChartsCore.add(chartId);
    }

    @Implementation
    protected boolean historyIndicatorDelete(int chartId, int wnd, int idc) {
        return ChartsCore.delete(chartId, wnd, idc);
    }

    /** Drops the pending indicator. */
    @Implementation
    protected boolean historyIndicatorDelete() {
        final boolean had = ChartsCore.pending != null;
        ChartsCore.pending = null;
        ChartsCore.pendingName = null;
        return had;
    }

    @Implementation
    protected boolean historyIndicatorInfo(int chartId, int wnd, int idc, IndicatorInfo info) {
        final IndicatorInfo indicator = ChartsCore.indicator(chartId, wnd, idc);
        if (indicator == null)
            return false;
        ChartsCore.copy(info, indicator);
        return true;
    }

    @Implementation
    protected boolean historyIndicatorInfo(int chartId, IndicatorInfo info) {
        if (ChartsCore.pending == null || ChartsCore.pendingChart != chartId)
            return false;
        ChartsCore.copy(info, ChartsCore.pending);
        return true;
    }

    @Implementation
    protected boolean historyIndicatorSettingsDefault(int chartId, int wnd, int idc) {
        final IndicatorInfo indicator = ChartsCore.indicator(chartId, wnd, idc);
        if (indicator == null)
            return false;
        ChartsCore.resetSettings(indicator, ChartsCore.name(chartId, wnd, idc));
        return true;
    }

    @Implementation
    protected boolean historyIndicatorSettingsDefault(int chartId) {
        if (ChartsCore.pending == null || ChartsCore.pendingChart != chartId)
            return false;
        ChartsCore.resetSettings(ChartsCore.pending, ChartsCore.pendingName);
        return true;
    }

    @Implementation
    protected boolean historyIndicatorLevelsDefault(int chartId, int wnd, int idc) {
        final IndicatorInfo indicator = ChartsCore.indicator(chartId, wnd, idc);
        if (indicator == null)
            return false;
        ChartsCore.copyLevels(indicator, ChartsCore.defaults(ChartsCore.name(chartId, wnd, idc)));
        return true;
    }

    @Implementation
    protected boolean historyIndicatorLevelsDefault(int chartId) {
        if (ChartsCore.pending == null || ChartsCore.pendingChart != chartId)
            return false;
        ChartsCore.copyLevels(ChartsCore.pending, ChartsCore.defaults(ChartsCore.pendingName));
        return true;
    }

    @Implementation
    protected boolean historyIndicatorUpdate(int chartId, int wndIdx, int idcIdx, IndicatorInfo info) {
        final IndicatorInfo indicator = ChartsCore.indicator(chartId, wndIdx, idcIdx);
        if (indicator == null || info == null)
            return false;
        ChartsCore.copy(indicator, info);
        return true;
    }

    @Implementation
    protected boolean historyIndicatorUpdate(int chartId, IndicatorInfo info) {
        if (ChartsCore.pending == null || ChartsCore.pendingChart != chartId || info == null)
            return false;
        ChartsCore.copy(ChartsCore.pending, info);
        return true;
    }
}
