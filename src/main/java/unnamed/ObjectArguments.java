/*
 * Wraps a Bundle with typed access to an object name and a chart index, written when a screen is
 * opened and read inside it.
 */
package unnamed;

import android.os.Bundle;

/**
 * The arguments of the object screens: the object's name and its chart.
 */
public class ObjectArguments extends BundleArgs {
    /**
     * Writes both keys into a fresh bundle; the Bundle constructor reads an existing one instead.
     */
    public ObjectArguments(String objectName, int chart) {
        this(new Bundle());
        bundle.putString("OBJECT_NAME", objectName);
        bundle.putInt("CHART", chart);
    }

    public ObjectArguments(Bundle bundle) {
        super(bundle);
    }

    public String getObjectName() {
        return bundle.getString("OBJECT_NAME");
    }

    /** The name, which the object events carry. */
    public String getSymbol() {
        return getObjectName();
    }

    /**
     * Returns -1 when no chart was stored.
     */
    public int getChartIndex() {
        return bundle.getInt("CHART", -1);
    }
}
