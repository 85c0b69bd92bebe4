/*
 * One callback that receives the activity on each create or start.
 */
package unnamed;

import android.app.Activity;

/**
 * Told of the activity each time it is created or started, so it can follow the current one.
 */
public interface ActivityHandler {
    void attach(Activity activity);
}
