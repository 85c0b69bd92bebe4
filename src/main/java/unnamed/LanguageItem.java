/*
 * Holds one pickable language: a title for display and the locale it selects, both fixed when the
 * item is made.
 */
package unnamed;

import java.io.Serializable;
import java.util.Locale;

/**
 * A language to pick, by its title; a null locale stands for the device's language. The picked
 * one goes back to the screen that asked through its saved state, so it is serializable.
 */
public class LanguageItem implements Serializable {
    private final String title;
    /**
     * String and Locale are both serializable, so the whole item can be written into saved state
     * as it is.
     */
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
