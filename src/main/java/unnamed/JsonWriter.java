/*
 * Chainable writer contract for a JSON name and a boolean value.
 */
package unnamed;

import java.io.IOException;

public interface JsonWriter {
    JsonWriter name(String name) throws IOException;
    JsonWriter value(boolean value) throws IOException;
}
