/*
 * Reads the system's night-mode flag to pick a dark or light chart scheme and pushes it onto every
 * history chart. It also saves or restores a custom scheme as a 13-int array in the settings under
 * one key. isDarkTheme only forwards to isNightMode, so applyChartTheme follows the system
 * setting. The load and save methods share the array's order, index 0 background through 12
 * volume, and must change together.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.ChartColorInfo;
import net.syronix.tools.Settings;

/**
 * The app's theme as the system sets it, the charts' colours for it, and the custom colour
 * scheme the user saved (kept in the settings).
 */
public class ThemeHelper {
    private static final String CUSTOM_COLORS = "Chart.CustomColors";

    /**
     * Keeps nothing: the instance methods only use the static settings.
     */
    public ThemeHelper(Context context) {
    }

    /**
     * True when the night (dark) theme is on; false without a context.
     */
    public static boolean isNightMode(Context context) {
        // Masks uiMode down to its night bits, so other mode bits such as the UI type don't affect
        // the test.
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDarkTheme(Context context) {
        return isNightMode(context);
    }

    /** Gives every chart its colour scheme for the current theme. */
    public static void applyChartTheme(TerminalHistory terminal, Context context) {
        // A null list means there are no charts; each chart gets back its own current colours
        // together with the dark flag.
        final int[] charts = terminal.historyChartsList();
        if (charts == null)
            return;
        for (int chart : charts)
            terminal.historyChartSetColorScheme(chart, terminal.historyChartGetCurrentColors(chart), isDarkTheme(context));
    }

    /** False when no custom scheme was saved; info is left as it was. */
    public boolean loadCustomColors(ChartColorInfo info) {
        final Object stored = Settings.getObject(CUSTOM_COLORS);
        // Any other stored object, or an array of another length, counts as no saved scheme, so
        // reading c[12] below never goes out of bounds.
        if (!(stored instanceof int[]) || ((int[]) stored).length != 13)
            return false;
        final int[] c = (int[]) stored;
        info.background = c[0];
        info.foreground = c[1];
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
        // Loading also switches the scheme type to custom; the save side stores no type.
        info.type = ChartColorInfo.SCHEME_CUSTOM;
        return true;
    }

    public void saveCustomColors(ChartColorInfo info) {
        // The order here is the one loadCustomColors reads back; a new colour has to be added to
        // both methods and to the length check of 13.
        Settings.setObject(CUSTOM_COLORS, new int[] {info.background, info.foreground, info.grid, info.chartUp,
                info.chartDown, info.chartLine, info.bearCandle, info.bullCandle, info.bid, info.ask, info.last,
                info.stopLevel, info.volume});
    }
}
