/*
 * Bundle arguments preset with factor 0.75 and count 90.
 */
package unnamed;

import android.os.Bundle;

public class ChartDefaults extends BundleArgs {

    public ChartDefaults() {
        super(new Bundle());

        setFactor(0.75);
        setCount(90);
    }

}
