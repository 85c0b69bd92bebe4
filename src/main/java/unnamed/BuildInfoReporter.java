/*
 * Static calls only: onAppStart sets the version code and the update time as string properties,
 * then sends the start event; onAppStop sends only the stop event.
 */
package unnamed;

import net.syronix.finteza.Finteza;

/**
 * Reports the start and the stop of the app, with its build (version code and the time it was last
 * installed or updated), to the analytics.
 */
public class BuildInfoReporter {
    public static void onAppStart(int versionCode, long lastUpdateTime) {
        AnalyticsTracker.setProperty("version_code", String.valueOf(versionCode));
        AnalyticsTracker.setProperty("last_update", String.valueOf(lastUpdateTime));
        Finteza.event("App Start");
    }

    public static void onAppStop() {
        Finteza.event("App Stop");
    }
}
