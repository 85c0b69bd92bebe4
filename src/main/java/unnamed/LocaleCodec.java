/*
 * Packs a locale's language code into an int and unpacks it again. The UTF-8 bytes are stored in
 * little-endian order, so the first character is the lowest byte, and decoding stops at the first
 * zero byte.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class LocaleCodec {

    public static int encodeLanguage(Locale locale) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte[] lang = locale.getLanguage().getBytes(StandardCharsets.UTF_8);
        // Only languages of up to four bytes fit, and unused high bytes stay zero. For example,
        // "en" fills bytes 0 and 1, giving 0x6E65.
        for(int i = 0; i < lang.length; i++) {
            buffer.put(i, lang[i]);
        }
        ((Buffer) buffer).position(0);
        return buffer.getInt();
    }

    public static String decodeLanguage(int languageCode) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(languageCode);
        ((Buffer) buffer).position(0);
        int size = 0;
        for(int i = 0; i < buffer.limit(); i++) {
            if (buffer.get(i) == 0) {
                break;
            }
            size++;
        }
        return new String(buffer.array(), 0, size);
    }

    public static Locale toLocale(int languageCode) {
        String language = decodeLanguage(languageCode);
        return Locale.forLanguageTag(language);
    }
}
