/*
 * Implements ViewStateListener with both callbacks left empty, for callers that need some
 * listener.
 */
package unnamed;

import android.view.View;

public class NoOpViewListener implements ViewStateListener {
    @Override
    public void onViewRefreshed(View view) {
        // Ignore
    }

    @Override
    public void onViewShown(View view) {
        // Ignore
    }
}
