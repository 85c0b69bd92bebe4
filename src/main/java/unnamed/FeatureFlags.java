package unnamed;

import net.syronix.tools.Settings;

/**
 * Server favourites (preferential labels) are on once a list of them has been stored, from a link
 * or from the labels.
 */
public final class FeatureFlags {
    private FeatureFlags() {}

    public static boolean isEnabled() {
        return Settings.getBoolean("Preferential.Loaded", false);
    }
}
