/*
 * Turns a support phone string into two parallel arrays, where languages[i] belongs to numbers[i].
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a server's support phones, "en:+1 555 0100, de:+49 30 000": entries separated by commas,
 * semicolons or line breaks, each a language, a colon and the number.
 */
public class PhonesParser {
    /**
     * First the languages, then the numbers, index by index; an entry with no language gets an
     * empty one. Null gives two empty arrays.
     */
    public ArrayPair<String, String> parse(String text) {
        List<String> languages = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        if (text != null) {
            for (String part : text.split("[,;\\n]")) {
                // Splits at the first colon only, so a number containing a colon keeps the rest.
                // With no colon, colon is -1 and substring(0) takes the whole part as the number.
                int colon = part.indexOf(':');
                String number = part.substring(colon + 1).trim();
                // Blank pieces, such as the one between two separators in a row, are dropped
                // together with their language, so the two arrays stay aligned.
                if (number.isEmpty())
                    continue;
                languages.add(colon < 0 ? "" : part.substring(0, colon).trim());
                numbers.add(number);
            }
        }
        return new ArrayPair<>(languages.toArray(new String[0]), numbers.toArray(new String[0]));
    }
}
