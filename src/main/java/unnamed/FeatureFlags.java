/*
 * Reports enabled when either the "Preferential.Loaded" or the "Preferential.LabelsLoaded" boolean
 * setting is true; both read as false when unset.
 */
package unnamed;

import net.syronix.tools.Settings;

/**
 * Server favourites (preferential labels) are on once a list of them has been stored, from a link
 * or from the labels, or once the labels have loaded (at the first start, before any list).
 */
public final class FeatureFlags {
    private FeatureFlags() {}

    public static boolean isEnabled() {
        return Settings.getBoolean("Preferential.Loaded", false) || Settings.getBoolean("Preferential.LabelsLoaded", false);
    }
}
