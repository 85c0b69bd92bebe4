/*
 * Builds the languages offered to the user by probing the app's own strings. For each locale the
 * system asset manager lists, it reads the title of the language setting in that locale and keeps
 * the language when the text differs from the English one. Results are keyed in a TreeMap by each
 * language's own name, which drops duplicates and sorts the list.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5np.R;

/**
 * The languages of the device the app has texts for, each once, by name: English, whose texts
 * res/values holds, and those in which the app's texts read otherwise.
 */
public class LocaleSource {
    public List<Locale> getLocales() {
        TreeMap<String, Locale> languages = new TreeMap<>();
        String english = text(Locale.ENGLISH);
        for (String tag : Resources.getSystem().getAssets().getLocales()) {
            // Cut down to the bare language, so regional tags such as en-US and en-GB collapse
            // into a single entry.
            Locale locale = new Locale(Locale.forLanguageTag(tag).getLanguage());
            // English is always kept, because comparing its text with itself would drop it.
            if (!locale.getLanguage().isEmpty() && (locale.getLanguage().equals("en") || !text(locale).equals(english))) {
                languages.put(getDisplayName(locale), locale);
            }
        }
        return new ArrayList<>(languages.values());
    }

    /** The app's name of its language setting in the locale. */
    private static String text(Locale locale) {
        Context context = MetaTrader5.getAppContext();
        // Works on a copy, so the app's live configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(R.string.language);
    }

    /** The language's own name, such as "Deutsch". */
    public String getDisplayName(Locale locale) {
        String name = locale.getDisplayLanguage(locale);
        // Capitalises the first letter by the language's own casing rules; an empty name stays
        // empty.
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
