/*
 * Two separate jobs. refresh recreates the held activity, and applyLanguage returns a context
 * built from a copy of a base context's configuration, set to the stored locale.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import net.syronix.tools.Settings;

/**
 * Rebuilds the activity's window after a setting that changes every screen (the language, the
 * wide UI), and gives each activity the language picked in the settings.
 */
public class UiRefresher {
    private final Activity activity;

    public UiRefresher(Activity activity) {
        this.activity = activity;
    }

    public void refresh() {
        activity.recreate();
    }

    /**
     * The context with the language stored under "UI.Language" (a Locale.toString() such as "de"
     * or "pt_BR"); with none stored, the device's language.
     */
    public static Context applyLanguage(Context base) {
        // A null or empty setting falls back to the system locale from Resources.getSystem(), not
        // the app's current one.
        final String language = Settings.getString("UI.Language", null);
        final Locale locale;
        if (TextUtils.isEmpty(language)) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            final String[] parts = language.split("_");
            // Only language and country are read: "pt_BR" gives pt and BR, "de" gives de with no
            // country, and a third part such as a variant is dropped.
            locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        }
        // Also changes the JVM-wide default locale, which affects formatting that uses it, such as
        // TimeUtils.formatDate.
        Locale.setDefault(locale);
        // A copy, so the base context's own configuration is left unchanged.
        final Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
