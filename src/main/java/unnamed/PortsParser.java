/*
 * Turns a port list string into an int array, in the order the ports were written.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a server's ports, "443, 444": numbers separated by commas, spaces or semicolons.
 */
public class PortsParser {
    /**
     * Entries that are not numbers are skipped; null gives an empty array.
     */
    public int[] parse(String text) {
        List<Integer> ports = new ArrayList<>();
        if (text != null) {
            // A run of separators counts as one. A leading separator still yields an empty first
            // piece, which fails to parse and is skipped like any non-number, as is "443x".
            for (String part : text.split("[,; ]+")) {
                try {
                    ports.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        int[] result = new int[ports.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ports.get(i);
        return result;
    }
}
