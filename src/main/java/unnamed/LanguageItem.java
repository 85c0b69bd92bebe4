package unnamed;

import java.util.Locale;

/**
 * A language to pick, by its title; a null locale stands for the device's language.
 */
public class LanguageItem {
    private final String title;
    private final Locale locale;

    public LanguageItem(String title, Locale locale) {
        this.title = title;
        this.locale = locale;
    }

    public String getTitle() {
        return title;
    }

    public Locale getLocale() {
        return locale;
    }
}
