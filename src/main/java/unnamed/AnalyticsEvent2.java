/*
 * The only member is the name under which the event is reported.
 */
package unnamed;

/**
 * An event the app reports to its analytics (ReferralApi.reportEvent), known by its name.
 */
public interface AnalyticsEvent2 {
    String getName();
}
