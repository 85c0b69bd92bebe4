package net.syronix.analytics.data;

import net.syronix.analytics.AnalyticsTrackInfo;

import unnamed.TrackStorage;

public class BinFileAnalyticsBase implements TrackStorage {

  public BinFileAnalyticsBase(String workingDir) {
    // The boolean result of baseInitialize is ignored, so the constructor returns either way.
    baseInitialize(workingDir);
  }

  public native boolean baseInitialize(String workingDir);

  /**
   * Adds an analytics track info.
   */
  public native boolean addTrackInfo(String key, long sendTimeMs);

  /**
   * Updates an analytics track info.
   */
  public native boolean updateTrackInfo(String key, long sendTimeMs);

  /**
   * Works as an upsert: a key that is already stored is updated, never added a second time. A null
   * lookup result means no record exists yet.
   */
  @Override
  public boolean saveTrackInfo(AnalyticsTrackInfo info) {
    String key = info.getKey();
    AnalyticsTrackInfo analyticsTrackInfo = findTrackInfo(key);
    if (analyticsTrackInfo == null)
      return addTrackInfo(key, info.sendTimeMs);
    else
      return updateTrackInfo(key, info.sendTimeMs);
  }

  /**
   * Gets analytics track info by the key.
   *
   * @param key                      key string
   * @return AnalyticsTrackInfo
   */
  public final native AnalyticsTrackInfo getInfoByKey(String key);

  /**
   * saveTrackInfo relies on null here to mean there is no record for the key.
   */
  @Override
  public AnalyticsTrackInfo findTrackInfo(String key) {
    return getInfoByKey(key);
  }


  /**
   * Gets total number of analytics track info.
   *
   * @return int
   */
  public native int total();
}
