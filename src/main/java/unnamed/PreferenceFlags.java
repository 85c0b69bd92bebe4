/*
 * Reads one boolean from the settings. A flag never stored reads false, so the first-run check
 * goes ahead.
 */
package unnamed;

import net.syronix.tools.Settings;

/**
 * Flags kept in the settings that change what the start shows.
 */
public class PreferenceFlags {
    /**
     * The first-run offer waits while the licence agreement is still to be accepted.
     */
    public static boolean skipFirstRunCheck() {
        return Settings.getBoolean("EULA.Pending", false);
    }
}
