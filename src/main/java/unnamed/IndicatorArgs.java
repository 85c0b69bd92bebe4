/*
 * Typed accessors over a Bundle of indicator arguments. The first constructor writes the name,
 * window index, chart id and optional info into a new Bundle. The int getters return -1 when a key
 * is absent.
 */
package unnamed;

import android.os.Bundle;

import net.syronix.metatrader5.types.IndicatorInfo;

public class IndicatorArgs extends BundleArgs {
    public IndicatorArgs(String name, int windowIndex, int chartId, IndicatorInfo info) {
        this(new Bundle());
        arguments.putString("INDICATOR_NAME", name);
        arguments.putInt("WINDOW_INDEX", windowIndex);
        arguments.putInt("CHART_ID", chartId);
        // With null info the key stays absent, so getIndicatorInfo returns null.
        if (info != null)
            arguments.putSerializable("INDICATOR_INFO", info);
    }

    public int getChartId() {
        return arguments.getInt("CHART_ID", -1);
    }

    /**
     * The first constructor never writes INDICATOR_INDEX, so this returns -1 unless the wrapped
     * bundle already holds the key.
     */
    public int getIndicatorIndex() {
        return arguments.getInt("INDICATOR_INDEX", -1);
    }

    public IndicatorInfo getIndicatorInfo() {
        return (IndicatorInfo) arguments.getSerializable("INDICATOR_INFO");
    }

    public String getIndicatorName() {
        return arguments.getString("INDICATOR_NAME");
    }

    public int getWindowIndex() {
        return arguments.getInt("WINDOW_INDEX", -1);
    }

    public IndicatorArgs(Bundle bundle) {
        super(bundle);
    }
}
