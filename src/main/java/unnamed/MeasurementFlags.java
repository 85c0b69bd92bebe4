package unnamed;

/**
 * isAvailable reports only the campaign flag, which defaults to false; the other three flags are
 * read elsewhere.
 */
public final class MeasurementFlags implements Availability {
    public static final FeatureFlag extendUserPropertySize;
    public static final FeatureFlag lastDeepLinkReferrer;
    public static final FeatureFlag lastDeepLinkReferrerCampaign;
    public static final FeatureFlag lastDeepLinkReferrerId;

    static {
        // All four flags come from one factory bound to the measurement package, so they resolve
        // from the same source.
        FlagFactory factory = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement")).withDefaults();
        extendUserPropertySize = factory.createBoolean("measurement.sdk.collection.enable_extend_user_property_size", true);
        lastDeepLinkReferrer = factory.createBoolean("measurement.sdk.collection.last_deep_link_referrer2", true);
        lastDeepLinkReferrerCampaign = factory.createBoolean("measurement.sdk.collection.last_deep_link_referrer_campaign2", false);
        lastDeepLinkReferrerId = factory.createLong("measurement.id.sdk.collection.last_deep_link_referrer2", 0L);
    }

    @Override // unnamed.Availability
    public final boolean isAvailable() {
        return (Boolean) lastDeepLinkReferrerCampaign.get();
    }
}
