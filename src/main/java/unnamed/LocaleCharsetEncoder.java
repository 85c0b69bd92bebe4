/*
 * Encodes text into bytes using a charset chosen from a locale. encodeForLocale turns the locale
 * into its toString form, scans LOCALE_CHARSETS for an exact match, checks that the runtime
 * supports the chosen charset, and encodes with it. Wherever no answer is found, CP1252 is used
 * instead. The table is the only state and nothing here writes to it, so one instance can serve
 * repeated calls.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.charset.Charset;
import java.util.Locale;

import net.syronix.tools.Journal;

public class LocaleCharsetEncoder {
    
    /**
     * Each row pairs a locale key with a charset name. Keys are compared with Locale.toString()
     * exactly and case-sensitively, so a key matches only in that form, such as "fr_CA" for new
     * Locale("fr", "CA") or "es_ES_tradnl" with the variant. A locale with no country, like "fr",
     * has no row. Rows are scanned in order and the first match wins.
     */
    private final String[][] LOCALE_CHARSETS = {
        {"af_ZA", "CP1252"},
        {"sq_AL", "CP1252"},
        {"ar_DZ", "CP1256"},
        {"ar_BH", "CP1256"},
        {"ar_EG", "CP1256"},
        {"ar_IQ", "CP1256"},
        {"ar_JO", "CP1256"},
        {"ar_KW", "CP1256"},
        {"ar_LB", "CP1256"},
        {"ar_LY", "CP1256"},
        {"ar_MA", "CP1256"},
        {"ar_OM", "CP1256"},
        {"ar_QA", "CP1256"},
        {"ar_SA", "CP1256"},
        {"ar_SY", "CP1256"},
        {"ar_TN", "CP1256"},
        {"ar_AE", "CP1256"},
        {"ar_YE", "CP1256"},
        {"az-Cyrl_AZ", "CP1251"},
        {"az-Latn_AZ", "CP1254"},
        {"eu_ES", "CP1252"},
        {"be_BY", "CP1251"},
        {"bs-Cyrl_BA", "CP1251"},
        {"bs-Latn_BA", "CP1250"},
        {"br_FR", "CP1252"},
        {"bg_BG", "CP1251"},
        {"ca_ES", "CP1252"},
        {"zh_HK", "CP950"},
        {"zh_MO", "CP950"},
        {"zh_CN", "CP936"},
        {"zh_SG", "CP936"},
        {"zh_TW", "CP950"},
        {"hr_BA", "CP1250"},
        {"hr_HR", "CP1250"},
        {"cs_CZ", "CP1250"},
        {"da_DK", "CP1252"},
        {"gbz_AF", "CP1256"},
        {"nl_BE", "CP1252"},
        {"nl_NL", "CP1252"},
        {"en_AU", "CP1252"},
        {"en_BZ", "CP1252"},
        {"en_CA", "CP1252"},
        {"en_029", "CP1252"},
        {"en_IN", "CP1252"},
        {"en_IE", "CP1252"},
        {"en_JM", "CP1252"},
        {"en_MY", "CP1252"},
        {"en_NZ", "CP1252"},
        {"en_PH", "CP1252"},
        {"en_SG", "CP1252"},
        {"en_ZA", "CP1252"},
        {"en_TT", "CP1252"},
        {"en_GB", "CP1252"},
        {"en_US", "CP1252"},
        {"en_ZW", "CP1252"},
        {"et_EE", "CP1257"},
        {"fo_FO", "CP1252"},
        {"fil_PH", "CP1252"},
        {"fi_FI", "CP1252"},
        {"fr_BE", "CP1252"},
        {"fr_CA", "CP1252"},
        {"fr_FR", "CP1252"},
        {"fr_LU", "CP1252"},
        {"fr_MC", "CP1252"},
        {"fr_CH", "CP1252"},
        {"fy_NL", "CP1252"},
        {"gl_ES", "CP1252"},
        {"de_AT", "CP1252"},
        {"de_DE", "CP1252"},
        {"de_LI", "CP1252"},
        {"de_LU", "CP1252"},
        {"de_CH", "CP1252"},
        {"el_GR", "CP1253"},
        {"el_CY", "CP1253"},
        {"kl_GL", "CP1252"},
        {"ha-Latn_NG", "CP1252"},
        {"he_IL", "CP1255"},
        {"hu_HU", "CP1250"},
        {"is_IS", "CP1252"},
        {"id_ID", "CP1252"},
        {"iu-Latn_CA", "CP1252"},
        {"ga_IE", "CP1252"},
        {"it_IT", "CP1252"},
        {"it_CH", "CP1252"},
        {"ja_JP", "SHIFT-JIS"},
        {"kk_KZ", "CP1251"},
        {"qut_GT", "CP1252"},
        {"rw_RW", "CP1252"},
        {"ko_KR", "EUC-KR"},
        {"ky_KG", "CP1251"},
        {"lv_LV", "CP1257"},
        {"lt_LT", "CP1257"},
        {"dsb_DE", "CP1252"},
        {"lb_LU", "CP1252"},
        {"mk_MK", "CP1251"},
        {"ms_BN", "CP1252"},
        {"ms_MY", "CP1252"},
        {"mt_MT", "CP1252"},
        {"mi_NZ", "CP1252"},
        {"arn_CL", "CP1252"},
        {"moh_CA", "CP1252"},
        {"mn-Cyrl_MN", "CP1251"},
        {"nb_NO", "CP1252"},
        {"nn_NO", "CP1252"},
        {"oc_FR", "CP1252"},
        {"fa_IR", "CP1256"},
        {"pl_PL", "CP1250"},
        {"pt_BR", "CP1252"},
        {"pt_PT", "CP1252"},
        {"quz_BO", "CP1252"},
        {"quz_EC", "CP1252"},
        {"quz_PE", "CP1252"},
        {"ro_RO", "CP1250"},
        {"rm_CH", "CP1252"},
        {"ru_RU", "CP1251"},
        {"ru_UA", "CP1251"},
        {"smn_FI", "CP1252"},
        {"smj_NO", "CP1252"},
        {"smj_SE", "CP1252"},
        {"se_FI", "CP1252"},
        {"se_NO", "CP1252"},
        {"se_SE", "CP1252"},
        {"sms_FI", "CP1252"},
        {"sma_NO", "CP1252"},
        {"sma_SE", "CP1252"},
        {"sr-Cyrl_BA", "CP1251"},
        {"sr-Latn_BA", "CP1250"},
        {"sr-Cyrl_CS", "CP1251"},
        {"sr-Latn_CS", "CP1250"},
        {"ns_ZA", "CP1252"},
        {"tn_ZA", "CP1252"},
        {"sk_SK", "CP1250"},
        {"sl_SI", "CP1250"},
        {"es_AR", "CP1252"},
        {"es_BO", "CP1252"},
        {"es_CL", "CP1252"},
        {"es_CO", "CP1252"},
        {"es_CR", "CP1252"},
        {"es_DO", "CP1252"},
        {"es_EC", "CP1252"},
        {"es_SV", "CP1252"},
        {"es_GT", "CP1252"},
        {"es_HN", "CP1252"},
        {"es_MX", "CP1252"},
        {"es_NI", "CP1252"},
        {"es_PA", "CP1252"},
        {"es_PY", "CP1252"},
        {"es_PE", "CP1252"},
        {"es_PR", "CP1252"},
        {"es_ES", "CP1252"},
        {"es_ES_tradnl", "CP1252"},
        {"es_UY", "CP1252"},
        {"es_VE", "CP1252"},
        {"sw_KE", "CP1252"},
        {"sv_FI", "CP1252"},
        {"sv_SE", "CP1252"},
        {"tg-Cyrl_TJ", "CP1251"},
        {"tmz-Latn_DZ", "CP1252"},
        {"tt_RU", "CP1251"},
        {"th_TH", "CP874"},
        {"tr_TR", "CP1254"},
        {"tk_TM", "CP1251"},
        {"ug_CN", "CP1256"},
        {"uk_UA", "CP1251"},
        {"wen_DE", "CP1252"},
        {"ur_IN", "CP1256"},
        {"ur_PK", "CP1256"},
        {"uz-Cyrl_UZ", "CP1251"},
        {"uz-Latn_UZ", "CP1254"},
        {"vi_VN", "CP1258"},
        {"cy_GB", "CP1252"},
        {"wo_SN", "CP1252"},
        {"xh_ZA", "CP1252"},
        {"sah_RU", "CP1251"},
        {"yo_NG", "CP1252"},
        {"zu_ZA", "CP1252"},
    };
    
    /**
     * Returns a ByteBuffer typed as Buffer, so callers must cast it to read the bytes. For
     * example, Locale("ru", "RU") gives "ru_RU", the scan stops at that row and picks CP1251,
     * which is supported, so Cyrillic text comes out as one byte per character.
     */
    public Buffer encodeForLocale(Locale locale, String text) {
        // Default used when the locale is null or has no row.
        String charsetName = "CP1252";
        if (locale != null) {
            String localeStr = locale.toString();
            int n = 0;
            while (n < LOCALE_CHARSETS.length) {
                if (LOCALE_CHARSETS[n][0].equals(localeStr)) {
                    charsetName = LOCALE_CHARSETS[n][1];
                    break;
                }
                n++;
            }
        }
        // A supported name passes straight through. Otherwise the problem is recorded through
        // Journal.add under the "Terminal" tag and the default replaces the name.
        if (charsetName == null || !Charset.isSupported(charsetName)) {
            if (charsetName != null) {
                Journal.add("Terminal", "Charset %1$s doesn't supported", charsetName);
            } else {
                Journal.add("Terminal", "Charset not found for locale %s", locale.toString());
            }
            // The fallback itself is not checked, so Charset.forName would throw
            // UnsupportedCharsetException if CP1252 were unavailable.
            charsetName = "CP1252";
        }
        
        // Charset.encode replaces characters the charset cannot map with its replacement bytes
        // instead of throwing. For example, Chinese text under CP1252 comes out as '?' bytes.
        return Charset.forName(charsetName).encode(text);
    }
}
