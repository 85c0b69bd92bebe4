/*
 * Walks the string once and gathers characters into a part; at each unquoted comma, semicolon or
 * plus it splits that part at its first equals sign into a trimmed key and value.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a distinguished name such as "CN=1001 - Name, OU=Server, O=Broker" into its attributes.
 */
public final class DistinguishedNameParser {
    private DistinguishedNameParser() {}

    /**
     * Keys are upper case; a value may be quoted or hold backslash-escaped separators. A repeated
     * attribute keeps its first value.
     */
    public static Map<String, String> parse(String dn) {
        Map<String, String> fields = new HashMap<>();
        if (dn == null)
            return fields;
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        // Running one index past the end feeds a final comma, which stores the last part without
        // extra code after the loop.
        for (int i = 0; i <= dn.length(); i++) {
            char c = i < dn.length() ? dn.charAt(i) : ',';
            // A backslash copies the next character literally, even a separator or quote; a
            // backslash at the very end is kept as text.
            if (c == '\\' && i + 1 < dn.length()) {
                part.append(dn.charAt(++i));
            } else if (c == '"') {
                // Quotes only toggle the state and are dropped, so O="A, B" yields O mapped to "A,
                // B".
                quoted = !quoted;
            } else if ((c == ',' || c == ';' || c == '+') && !quoted) {
                int equals = part.indexOf("=");
                // A part with no equals sign, or with one at index 0, is discarded; "CN=a,,OU=b"
                // gives CN and OU only.
                if (equals > 0)
                    fields.putIfAbsent(part.substring(0, equals).trim().toUpperCase(), part.substring(equals + 1).trim());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        return fields;
    }
}
