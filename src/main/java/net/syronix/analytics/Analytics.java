/*
 * Reports analytics events through ReferralApi.reportEvent, first wrapping a plain string event
 * name in a NamedEvent.
 */
package net.syronix.analytics;

import net.syronix.tools.Keep;

import unnamed.AnalyticsEvent2;
import unnamed.NamedEvent;
import unnamed.ReferralApi;

@Keep
public class Analytics {
  @Keep
  public static void sendEvent(String event) {
    sendEvent(new NamedEvent(event));
  }

  public static void sendEvent(AnalyticsEvent2 event) {
    ReferralApi.reportEvent(event);
  }
}
