/*
 * Asks the package manager for the launch intent of the package in PACKAGE. A null intent means
 * the app can't be started, and the store page is opened through UrlLauncher instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the economic calendar app, or its page in the store when it is not installed.
 */
public class TradaysLauncher {
    static final String PACKAGE = "net.syronix.tradays";
    private final UrlLauncher urlLauncher;

    public TradaysLauncher(UrlLauncher urlLauncher) {
        this.urlLauncher = urlLauncher;
    }

    public void launch(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (intent != null)
            activity.startActivity(intent);
        else
            urlLauncher.open(activity, "market://details?id=" + PACKAGE);
    }
}
