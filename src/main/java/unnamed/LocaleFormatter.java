/*
 * Gathers static helpers that derive what other code needs from the default locale: language
 * codes, a numeric language id, localized URLs, and country lists and names. Each helper reads
 * Locale.getDefault when it is called, so a change to the default locale takes effect on the next
 * call. The country lists are rebuilt from the ISO country codes on every call.
 */
package unnamed;

import java.util.Locale;

/**
 * The language the terminal's bases (news, mail) are asked for: that of the current locale.
 */
public final class LocaleFormatter {
    /** The languages the user can pick for the app (the language list's). */
    public static final Locale[] LOCALES = new LocaleSource().getLocales().toArray(new Locale[0]);

    private LocaleFormatter() {}

    /** The language's own name, as the language list shows it. */
    public static String getDisplayName(Locale locale) {
        // A new LocaleSource is made for each call, because computing display names needs no
        // stored state.
        return new LocaleSource().getDisplayName(locale);
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** A country: its ISO code and its English name. */
    public static class LocaleInfo {
        public final String code;
        public final String name;

        LocaleInfo(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    /** A nationality: the country's English name. */
    public static class Country {
        public final String name;

        Country(String name) {
            this.name = name;
        }
    }

    /**
     * Same as getLocale.
     */
    public static Locale getDefaultLocale() {
        return getLocale();
    }

    /** The language the app runs in. */
    public static Locale getLanguage() {
        // Same as getLocale.
        return getLocale();
    }

    /** The countries the device knows, by English name. */
    public static LocaleInfo[] getLocaleInfos() {
        // Keyed by English name, so the entries come out sorted by name; if two codes shared an
        // English name, only the later one would remain.
        java.util.TreeMap<String, String> countries = new java.util.TreeMap<>();
        for (String code : Locale.getISOCountries())
            countries.put(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code);
        LocaleInfo[] infos = new LocaleInfo[countries.size()];
        int i = 0;
        for (java.util.Map.Entry<String, String> country : countries.entrySet())
            infos[i++] = new LocaleInfo(country.getValue(), country.getKey());
        return infos;
    }

    public static Country[] getCountries() {
        // Keeps only the English names, in the same sorted order.
        LocaleInfo[] infos = getLocaleInfos();
        Country[] countries = new Country[infos.length];
        for (int i = 0; i < infos.length; i++)
            countries[i] = new Country(infos[i].name);
        return countries;
    }

    /** The ISO code of a country given by its English name (or by its code); null when unknown. */
    public static String getCountryCode(String country) {
        if (country == null)
            return null;
        // Scans the full country list on each call, trimming the input and matching name or code
        // regardless of case; both " germany" and "de" give "DE".
        for (LocaleInfo info : getLocaleInfos())
            if (info.name.equalsIgnoreCase(country.trim()) || info.code.equalsIgnoreCase(country.trim()))
                return info.code;
        return null;
    }

    /** "en" or "en_US" as a locale; null for none. */
    public static Locale localeOf(String name) {
        if (name == null || name.trim().isEmpty())
            return null;
        // Splits on underscore or hyphen; "pt-BR" gives language pt and country BR, and any parts
        // after the second are dropped.
        String[] parts = name.trim().split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static String displayName(Locale locale, Locale in) {
        // Null passes through unchanged; any other locale is named in the language of in.
        return locale == null ? null : locale.getDisplayName(in);
    }

    /**
     * A site's page in the app's language: "/en/" in url becomes that language's code when the
     * site has it (supported: codes joined by "|"), else stays.
     */
    public static String toSupportedLanguage(String url, String supported) {
        String language = getLanguageCode(getLocale());
        // Bars are added on both sides so a code only matches a whole entry; with supported set to
        // "de|fr", "de" matches while "d" does not.
        if (url == null || !("|" + supported + "|").contains("|" + language + "|"))
            return url;
        // Every "/en/" in the url is replaced, not only the first.
        return url.replace("/en/", "/" + language + "/");
    }

    /**
     * Same as toSupportedLanguage.
     */
    public static String localizeUrl(String url, String supported) {
        return toSupportedLanguage(url, supported);
    }

    /**
     * Same as toSupportedLanguage.
     */
    public static String localize(String url, String supported) {
        return toSupportedLanguage(url, supported);
    }

    /**
     * Two-letter ISO code; "en" when the locale has none.
     */
    public static String getLanguageCode(Locale locale) {
        String language = locale == null ? "" : locale.getLanguage();
        // Three-letter and empty language codes fall back to en, so callers always get exactly two
        // letters.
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
        // Two chars shifted and combined fit within 16 bits.
        return (code.charAt(0) << 8) | code.charAt(1);
    }

    /**
     * The name of a country given by its ISO code ("DE" gives "Germany"), in the current locale;
     * null for none.
     */
    public static String getCountryName(String code) {
        if (code == null || code.trim().isEmpty())
            return null;
        // When the display name is empty, the code is returned exactly as passed, without
        // trimming.
        final String name = new Locale("", code.trim()).getDisplayCountry(getLocale());
        return name.isEmpty() ? code : name;
    }

    /**
     * The locale of a language number getLanguageId gives; the current one for 0.
     */
    public static Locale forLanguage(int language) {
        // Reverses getLanguageId by splitting the high and low bytes into two chars; 0x656E yields
        // 'e' and 'n'.
        return language == 0 ? getLocale() : new Locale(new String(new char[] {(char) (language >> 8), (char) (language & 0xFF)}));
    }

    public static String getLanguageCode() {
        return getLanguageCode(getLocale());
    }
}
