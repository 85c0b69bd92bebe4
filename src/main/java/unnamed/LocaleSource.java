package unnamed;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The languages the device offers, each once, by name.
 */
public class LocaleSource {
    public List<Locale> getLocales() {
        TreeMap<String, Locale> languages = new TreeMap<>();
        for (String tag : Resources.getSystem().getAssets().getLocales()) {
            Locale locale = new Locale(Locale.forLanguageTag(tag).getLanguage());
            if (!locale.getLanguage().isEmpty()) {
                languages.put(getDisplayName(locale), locale);
            }
        }
        return new ArrayList<>(languages.values());
    }

    /** The language's own name, such as "Deutsch". */
    public String getDisplayName(Locale locale) {
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
