package unnamed;

import java.io.IOException;

/**
 * Two-argument callback whose accept may pass an IOException to the caller.
 */
public interface ThrowingBiConsumer<T> {
    void accept(Object first, Object second) throws IOException;
}
