/*
 * Adds chart history support on top of the trade layer. The constructor sizes the history cache
 * from available memory, and initializeHistory passes that size to native code. Chart and
 * indicator operations are native methods, most addressed by an int chart id. Saved charts load
 * lazily: startHistory subscribes to Publisher event 1007 and tries a load at once, and each event
 * retries until chartLoad succeeds. stopHistory unsubscribes and clears the loaded flag, so the
 * next start loads again. parseTimeframe maps text codes to fixed numeric codes.
 */
package net.syronix.metatrader5.terminal;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import net.syronix.metatrader5.types.ChartColorInfo;
import net.syronix.metatrader5.types.ChartWindowInfo;
import net.syronix.metatrader5.types.DataWindowRecord;
import net.syronix.metatrader5.types.IndicatorDescription;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.ui.Publisher;

import unnamed.PublisherListener;
import unnamed.PathUtils;

//+------------------------------------------------------------------+
//| Class for history functions support                              |
//+------------------------------------------------------------------+
@SuppressWarnings("unused")
public abstract class TerminalHistory extends TerminalTrade {
    private final int historyCacheSize;

    public TerminalHistory(Context context) {
        super(context);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // The variable holds the currently available memory in whole MiB, from integer division by
        // 1048576.
        long totalMemory = mi.availMem / 1048576L;
        // Cache size is 3 × max(1000 × (ln MiB − 4), 1500). For 2048 MiB, ln is 7.62, so 1000 ×
        // 3.62 gives 3624 and the size is 10872. For 100 MiB the term is 605, which rises to the
        // 1500 floor, giving 4500. Below 1 MiB the value is 0, ln gives negative infinity, the int
        // cast yields Integer.MIN_VALUE and the floor again gives 4500.
        historyCacheSize = 3 * Math.max((int)(1000.0 * (Math.log(totalMemory) - 4.0)), 1500);
    }

    /**
     * Any event it is subscribed for triggers a load attempt, and the event type and parameters
     * are ignored. Once chartsLoaded is set, further events return at once.
     */
    private final PublisherListener historyListener = new PublisherListener() {
      @Override
        public void onEvent(int type, int longParam, Object objParam) {
          loadCharts();
      }
    };

    /**
     * Set only when chartLoad succeeds and cleared by stopHistory, so charts are not loaded twice
     * within one start.
     */
    private boolean chartsLoaded = false;

    /**
     * A missing charts path or a failed chartLoad leaves the flag false, so the next event or
     * start tries again.
     */
    private void loadCharts() {
        if (chartsLoaded)
            return;

        StringBuilder path = PathUtils.getChartsPath();
        if (path == null)
            return;

        chartsLoaded = chartLoad(path.toString());
    }

    public static native boolean drawOpenGl(int log2Width, int log2Height, int mode);
    public static native boolean initializeOpenGL();
    public static native void shutdownOpenGL();

    public native int historyAllocChart(boolean cascade);
    public native boolean historyFreeChart(int chartId);
    public native void historyMaximizeChart(int chartId);
    public native boolean historySelectChart(int chartId);
    public native int historySelectedChart();
    public native int historyMaximizedChart();
    public native int[] historyChartsList();

    /**
     * Subscribing before the first attempt means that if that attempt fails, a later event 1007
     * still triggers a retry.
     */
    protected void startHistory() {
        Publisher.subscribe(1007, historyListener);
        loadCharts();
    }

    /**
     * Clearing the flag makes the next startHistory read the charts path again instead of skipping
     * the load.
     */
    protected void stopHistory() {
        Publisher.unsubscribe(1007, historyListener);
        chartsLoaded = false;
    }

    /**
     * Hands the user path and the memory-based cache size from the constructor to the native
     * initializer and returns its result.
     */
    protected boolean initializeHistory(String userPath) {
        return historyInitialize(userPath, historyCacheSize);
    }

    private native boolean historyInitialize(String userPath, int cacheSize);
    protected native boolean indicatorsInitialize(String userPath);
    protected native void historyBaseShutdown();
    protected native void historyClearCache(String path);
    private native boolean chartLoad(String path);

    /**
     * Matching is case-insensitive through toUpperCase, so "h4" gives 16388. Any unlisted text,
     * such as "M2", gives defaultTimeframe, and a null string throws NullPointerException.
     */
    public static int parseTimeframe(String timeframeString, int defaultTimeframe) {
        int timeframe;
        switch (timeframeString.toUpperCase()) {
            case "M1":
                timeframe = 1;
                break;
            case "M5":
                timeframe = 5;
                break;
            case "M15":
                timeframe = 15;
                break;
            case "M30":
                timeframe = 30;
                break;
            case "H1":
                timeframe = 16385;
                break;
            case "H4":
                timeframe = 16388;
                break;
            case "D1":
                timeframe = 16408;
                break;
            case "W1":
                timeframe = 32769;
                break;
            case "MN":
                timeframe = 49153;
                break;
            default:
                timeframe = defaultTimeframe;
        }
        return timeframe;
    }

    public final native void historyChartMode(int chartId, int cndlMode);
    public final native int historyChartMode(int chartId);
    public final native float[] historyChartWindowRect(int screenWidth, int chartId);
    public final native int historyChartState(int chartId);
    public native boolean historyChartShift(int chartId, int xPosition);
    public final native int historyChartBorderRight(int chartId);
    public final native String historyChartSymbol(int chartId);
    public final native void historyChartSymbol(int chartId, int mode);
    public final native int historyChartPeriod(int chartId);
    public final native void historyChartPeriod(int chartId, int period);
    public final native int historyChartScale(int chartId);
    public final native void historyChartScale(int chartId, float scale, int scaleMax);
    public final native void historyChartScaleSet(int chartId, float value);
    public final native boolean historyChartSave();
    public final native boolean historyChartWindows(int chartId, List<ChartWindowInfo> list);
    public final native int historyIndicatorAdd(int chartId, boolean idcInfo);
    public final native int historyIndicatorCreate(int chartId, int wndIdx, String name);
    public final native boolean historyIndicatorDelete(int chartId, int wnd, int idc);
    public final native boolean historyIndicatorDelete();
    public final native boolean historyChartMove(int chartId, float x, float y, float shiftX, float shiftY, float kinetic, float kineticVelocity);
    public final native boolean historyChartPointerDown(int chartId, float x, float y);
    public final native boolean historyChartPointerUp(int chartId, float x, float y);
    public final native void historyChartStopMove(int chartId);
    public final native ChartColorInfo historyChartGetCurrentColors(int chartId);
    public final native ChartColorInfo historyChartGetDefaultColors(int chartId, boolean darkScheme);
    public final native void historyChartSetColorScheme(int chartId, int colorScheme, boolean includeObjects);
    public final native void historyChartSetColorScheme(int chartId, ChartColorInfo info, boolean includeObjects);
    public final native boolean historyChartLastLine(int chartId, boolean set);
    public final native boolean historyChartLastLine(int chartId);
    public final native boolean historyChartAskLine(int chartId, boolean set);
    public final native boolean historyChartAskLine(int chartId);
    public final native int historyChartVolumes(int chartId);
    public final native void historyChartVolumes(int chartId, int volmode);
    public final native boolean historyChartTrade(int chartId, boolean set);
    public final native boolean historyChartTrade(int chartId);
    public final native boolean historyChartOHLC(int chartId, boolean set);
    public final native boolean historyChartOHLC(int chartId);
    public final native boolean historyChartDataWindow(int chartId, boolean set);
    public final native boolean historyChartDataWindow(int chartId);
    public final native boolean historyChartSeparator(int chartId, boolean set);
    public final native boolean historyChartSeparator(int chartId);
    public final native boolean historyChartObjShared(int chartId, boolean set);
    public final native boolean historyChartObjShared(int chartId);
    public final native boolean historyChartDataWindow(int chartId, List<DataWindowRecord> list);
    public final native boolean historyChartClick(int chartId, float x, float y);
    public final native int historyChartCursorMode(int chartId);
    public final native void historyChartCursorMode(int chartId, int mode);
    public final native boolean historyChartRuler(int chartId, int startTime, float startPrice, float endPrice);
    public final native boolean historyIndicatorsGet(List<IndicatorDescription> list);
    public final native boolean historyIndicatorInfo(int chartId, int wnd, int idc, IndicatorInfo info);
    public final native boolean historyIndicatorInfo(int chartId, IndicatorInfo info);
    public final native boolean historyIndicatorSettingsDefault(int chartId, int wnd, int idc);
    public final native boolean historyIndicatorSettingsDefault(int chartId);
    public final native boolean historyIndicatorLevelsDefault(int chartId, int wnd, int idc);
    public final native boolean historyIndicatorLevelsDefault(int chartId);
    public final native boolean historyIndicatorUpdate(int chartId, int wndIdx, int idcIdx, IndicatorInfo info);
    public final native boolean historyIndicatorUpdate(int chartId, IndicatorInfo info);

}
