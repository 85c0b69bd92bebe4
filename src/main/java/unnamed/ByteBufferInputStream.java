/*
 * Every read advances the buffer's position, so the caller's buffer is consumed; nothing is copied
 * up front.
 */
package unnamed;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a buffer from its position to its limit, moving the position.
 */
public class ByteBufferInputStream extends InputStream {
    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // Masked with 0xFF so a byte such as -1 comes back as 255, which leaves -1 to mean end of
        // stream.
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        if (length == 0)
            return 0;
        if (!buffer.hasRemaining())
            return -1;
        length = Math.min(length, buffer.remaining());
        buffer.get(bytes, offset, length);
        return length;
    }

    @Override
    public int available() {
        return buffer.remaining();
    }
}
