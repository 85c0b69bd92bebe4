package net.syronix.analytics;

/**
 * Represents the analytics tracking information.
 */
public class AnalyticsTrackInfo {

    public String key;       // The key identifying the tracking information.
    public long sendTimeMs; // The timestamp representing the time it was sent.

    /**
     * Constructs an instance of AnalyticsTrackInfo.
     * @param key The key identifying the tracking information.
     * @param sendTimeMs The timestamp representing the time it was sent.
     */
    public AnalyticsTrackInfo(String key, long sendTimeMs) {
        // No checks are made, so key may be null and sendTimeMs any value. BinFileAnalyticsBase
        // reads sendTimeMs directly because the fields are public.
        this.key = key;
        this.sendTimeMs = sendTimeMs;
    }

    /**
     * Returns the key identifying the tracking information.
     * @return The key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns a string representation of the object.
     * @return String in the format "AnalyticsTrackInfo{key='%s', sendTimeMs=%d}".
     */
    @Override
    public String toString() {
        return "AnalyticsTrackInfo{" +
                "key='" + key + '\'' +
                ", sendTimeMs=" + sendTimeMs +
                '}';
    }
}
