/*
 * Persistence contract for analytics track records: saved by value, looked up by key, with
 * saveTrackInfo reporting success.
 */
package unnamed;

import net.syronix.analytics.AnalyticsTrackInfo;

/**
 * Where the analytics keep when each tracked key was last sent.
 */
public interface TrackStorage {
    boolean saveTrackInfo(AnalyticsTrackInfo info);

    AnalyticsTrackInfo findTrackInfo(String key);
}
