/*
 * A narrow view of NavigationController2, which extends it and maps back() to popBackStack(null).
 */
package unnamed;

import android.os.Bundle;

/**
 * Opens a destination in one of the activity's navigation containers, or goes back; the chat
 * screens reach NavigationController through this.
 */
public interface Navigator {
    void navigate(int container, int destination, Bundle args);

    boolean back();
}
