/*
 * Delegates to the injected UrlLauncher with the fixed community URL, passing the activity through
 * as the launch context.
 */
package unnamed;

import android.app.Activity;

/**
 * Opens the traders' community site.
 */
public class CommunityOpener {
    static final String URL = "https://www.trading-app.example/community";
    private final UrlLauncher urlLauncher;

    public CommunityOpener(UrlLauncher urlLauncher) {
        this.urlLauncher = urlLauncher;
    }

    public void open(Activity activity) {
        urlLauncher.open(activity, URL);
    }
}
