/*
 * Wraps a Bundle that holds an indicator's name, window index, chart id and indicator index under
 * fixed keys, so they can travel as arguments and be read back. Missing integer keys read as -1,
 * and the three-argument constructor stores -1 as the indicator index.
 */
package unnamed;

import android.os.Bundle;

public class IndicatorArguments extends BundleArgs {
    public IndicatorArguments(String indicatorName, int windowIndex, int chartId) {
        this(indicatorName, windowIndex, chartId, -1);
    }

    public IndicatorArguments(Bundle bundle) {
        super(bundle);
    }

    public IndicatorArguments(String indicatorName, int windowIndex, int chartId, int indicatorIndex) {
        this(new Bundle());
        bundle.putString("INDICATOR_NAME", indicatorName);
        bundle.putInt("WINDOW_INDEX", windowIndex);
        bundle.putInt("CHART_ID", chartId);
        bundle.putInt("INDICATOR_INDEX", indicatorIndex);
    }

    public int getChartId() {
        return bundle.getInt("CHART_ID", -1);
    }

    public int getIndicatorIndex() {
        return bundle.getInt("INDICATOR_INDEX", -1);
    }

    public String getIndicatorName() {
        return bundle.getString("INDICATOR_NAME");
    }

    public int getWindowIndex() {
        return bundle.getInt("WINDOW_INDEX", -1);
    }
}
