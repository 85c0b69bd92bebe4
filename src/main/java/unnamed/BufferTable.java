/*
 * Reads fields of a table stored in a ByteBuffer in the FlatBuffers layout. reset must be called
 * first: it records the table position and finds its vtable, which the other readers use to locate
 * fields and vectors by relative offset.
 */
package unnamed;

import java.nio.ByteBuffer;

public class BufferTable {
    protected ByteBuffer buffer;
    protected int tableOffset;
    private int vtableLength;
    private int vtableStart;
    androidx.emoji2.text.flatbuffer.Utf8 vtableHolder = androidx.emoji2.text.flatbuffer.Utf8.getDefault();

    protected int indirect(int vectorOffset) {
        return vectorOffset + this.buffer.getInt(vectorOffset);
    }

    /**
     * Returns the field's offset from the vtable, or 0 when the index lies past the vtable's
     * recorded length, meaning the field is absent.
     */
    protected int offsetAt(int fieldIndex) {
        if (fieldIndex < this.vtableLength) {
            return this.buffer.getShort(this.vtableStart + fieldIndex);
        }
        return 0;
    }

    protected void reset(int offset, ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
        if (byteBuffer != null) {
            this.tableOffset = offset;
            int i = offset - byteBuffer.getInt(offset);
            this.vtableStart = i;
            this.vtableLength = this.buffer.getShort(i);
            return;
        }
        this.tableOffset = 0;
        this.vtableStart = 0;
        this.vtableLength = 0;
    }

    protected int vectorStart(int fieldIndex) {
        int i = this.tableOffset + fieldIndex;
        return i + this.buffer.getInt(i) + 4;
    }

    protected int vectorLength(int fieldIndex) {
        int i = this.tableOffset + fieldIndex;
        return this.buffer.getInt(i + this.buffer.getInt(i));
    }
}
