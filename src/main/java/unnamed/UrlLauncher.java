/*
 * Starts an ACTION_VIEW intent for a url and returns whether some activity took it. The
 * AccessChecker check and the inApp overload both just open the link, so a check always opens it
 * too.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.syronix.tools.Journal;

/**
 * Opens a link in the app that handles it (a browser for web pages, the store for market: links).
 */
public class UrlLauncher implements AccessChecker {
    public boolean open(Context context, String url) {
        if (context == null || url == null)
            return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // No app for the link is logged and reported as false instead of thrown.
            Journal.add("Terminal", "no application to open %1$s", url);
            return false;
        }
    }

    /**
     * A link is let through by opening it.
     */
    @Override
    public boolean isAllowed(Context context, String link) {
        return open(context, link);
    }

    /**
     * The flag asks for the page inside the app; with no in-app browser here it opens the same way.
     */
    public boolean open(Context context, String url, boolean inApp) {
        return open(context, url);
    }
}
