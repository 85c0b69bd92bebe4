/*
 * Forwards each get and put one-to-one to the static Settings calls, so callers can hold an
 * instance instead of the static class. The put methods pass on Settings' boolean result.
 */
package unnamed;

import net.syronix.tools.Settings;

/**
 * The app's settings (net.syronix.tools.Settings) as an object that can be handed in.
 */
public class PreferenceStore {
    public int getInt(String key, int defValue) {
        return Settings.getInt(key, defValue);
    }

    public boolean putInt(String key, int value) {
        return Settings.setInt(key, value);
    }

    public String getString(String key, String defValue) {
        return Settings.getString(key, defValue);
    }

    public boolean putString(String key, String value) {
        return Settings.setString(key, value);
    }
}
