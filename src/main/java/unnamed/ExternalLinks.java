/*
 * Creates a new UrlLauncher on each call and passes the activity and URL to it unchanged.
 */
package unnamed;

import android.app.Activity;

/**
 * Opens a page outside the app, through the URL opener.
 */
public class ExternalLinks {
    public static void open(Activity activity, String url) {
        new UrlLauncher().open(activity, url);
    }
}
