/*
 * One static map holds both kinds, kept apart by the "param." and "property." key prefixes.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics tracker (user properties and parameters sent with every event), an
 * outside analytics service. It keeps what the app sets in memory and sends nothing.
 */
public final class AnalyticsTracker {
    private static final Map<String, String> values = new HashMap<>();

    private AnalyticsTracker() {}

    public static synchronized void setParameter(String name, String value) {
        values.put("param." + name, value);
    }

    public static synchronized void setProperty(String name, String value) {
        values.put("property." + name, value);
    }

    /** The tracker's cookie for the app's web requests; it never gets one here. */
    public static synchronized String getCookie(Context context) {
        return values.get("cookie");
    }
}
