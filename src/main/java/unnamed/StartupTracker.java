/*
 * Stores the launching intent's action as the start_action parameter, then sends one of two
 * Finteza events depending on whether that action is MAIN.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import net.syronix.finteza.Finteza;

/**
 * Reports how the main activity was started: from the launcher, or by a link, a push or a share.
 */
public class StartupTracker {
    public void track(Activity activity) {
        Intent intent = activity.getIntent();
        // A missing intent or action is stored as empty text and counts as Start Intent.
        String action = intent == null ? null : intent.getAction();
        AnalyticsTracker.setParameter("start_action", action == null ? "" : action);
        Finteza.event(Intent.ACTION_MAIN.equals(action) ? "Start Launcher" : "Start Intent");
    }
}
