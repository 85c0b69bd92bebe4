package unnamed;

import java.util.Locale;

/**
 * The language the terminal's bases (news, mail) are asked for: that of the current locale.
 */
public final class LocaleFormatter {
    private LocaleFormatter() {}

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Two-letter ISO code; "en" when the locale has none.
     */
    public static String getLanguageCode(Locale locale) {
        String language = locale == null ? "" : locale.getLanguage();
        return language.length() == 2 ? language : "en";
    }

    /**
     * A country name the servers accept: a non-empty one.
     */
    public static boolean isValidCountry(String country) {
        return country != null && !country.trim().isEmpty();
    }

    /**
     * The language as a number for the native side: its two ISO letters, the first in the high
     * byte ("en" gives 0x656E).
     */
    public static int getLanguageId() {
        String code = getLanguageCode(getLocale());
        return (code.charAt(0) << 8) | code.charAt(1);
    }

    /**
     * The name of a country given by its ISO code ("DE" gives "Germany"), in the current locale;
     * null for none.
     */
    public static String getCountryName(String code) {
        if (code == null || code.trim().isEmpty())
            return null;
        final String name = new Locale("", code.trim()).getDisplayCountry(getLocale());
        return name.isEmpty() ? code : name;
    }

    public static int q() {
        return getLanguageId();
    }

    public static String o() {
        return getLanguageCode(getLocale());
    }
}
