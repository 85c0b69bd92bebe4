/*
 * Callbacks for when a view is first shown and when it is refreshed.
 */
package unnamed;

import android.view.View;

/**
 * Told when a view is shown and when it is refreshed (NoOpViewListener ignores both).
 */
public interface ViewStateListener {
    void onViewRefreshed(View view);

    void onViewShown(View view);
}
