/*
 * Typed wrapper over a Bundle holding one chart id; reading it back gives -1 when the key is
 * absent.
 */
package unnamed;

import android.os.Bundle;

/**
 * The arguments of the objects screen: the chart whose objects it lists.
 */
public class ObjectsPage extends BundleArgs {
    public ObjectsPage(int chartId) {
        this(new Bundle());
        bundle.putInt("CHART_ID", chartId);
    }

    public ObjectsPage(Bundle bundle) {
        super(bundle);
    }

    public int getChartId() {
        return bundle.getInt("CHART_ID", -1);
    }
}
