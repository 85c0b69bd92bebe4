/*
 * Produces random tokens from 16 bytes drawn from one shared SecureRandom, encoded as Base64 text.
 */
package unnamed;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

public final class RandomTokenGenerator {

    private static final Random random = new SecureRandom();

    public static String generateToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        // Flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING, so the 16 bytes become 22 URL-safe
        // characters with no newline or padding.
        return Base64.encodeToString(bytes, 11);
    }
}
