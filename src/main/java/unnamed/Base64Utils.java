/*
 * Three Base64 helpers that return null for a null array and otherwise encode the bytes with a
 * different set of Android Base64 flags.
 */
package unnamed;

import android.util.Base64;

public final class Base64Utils {
    public static String encode(byte[] byteArray) {
        return byteArray == null? null : Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static String encodeUrlSafe(byte[] byteArray) {
        // URL_SAFE uses - and _ instead of + and /, and NO_WRAP keeps the output on one line.
        return byteArray == null ? null : Base64.encodeToString(byteArray, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encodeUrlSafeNoPadding(byte[] byteArray) {
        return byteArray == null? null : Base64.encodeToString(byteArray, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
