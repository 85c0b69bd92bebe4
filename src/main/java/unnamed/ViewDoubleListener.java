/*
 * Callback that reports a double value together with the view it belongs to.
 */
package unnamed;

import android.view.View;

public interface ViewDoubleListener {
    void onViewValue(View view, double value);
}
