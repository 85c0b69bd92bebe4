/*
 * Wraps the indicators screen's bundle, storing the chart id under CHART_ID.
 */
package unnamed;

import android.os.Bundle;

/**
 * The arguments of the indicators screen: the chart it lists.
 */
public class ChartPreferences extends BundleArgs {
    public ChartPreferences(int chartId) {
        this(new Bundle());
        bundle.putInt("CHART_ID", chartId);
    }

    public ChartPreferences(Bundle bundle) {
        super(bundle);
    }

    public int getChartId() {
        // -1 when the bundle lacks CHART_ID.
        return bundle.getInt("CHART_ID", -1);
    }
}
