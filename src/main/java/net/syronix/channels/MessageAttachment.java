/*
 * Holds one attachment's id, name, size, hash, type code and flag bits. Each is* method tests a
 * single bit of flags: flags 0x88 makes both isFile (0x08) and isImage (0x80) true.
 */
package net.syronix.channels;

public class MessageAttachment {
    private final long id;
    private final String fileName;
    private final int fileSize;
    private final byte[] fileHash;
    private final short mineInt;
    private final int flags;

    final public boolean isMimeImage() {
        // Only type code 1 counts. This check is independent of the isImage flag bit.
        return mineInt == 1;
    }

    public MessageAttachment(final long id,
                             final String fileName,
                             final int fileSize,
                             final byte[] fileHash,
                             final short mineInt,
                             final int flags) {
        this.id = id;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileHash = fileHash;
        this.mineInt = mineInt;
        this.flags = flags;
    }

    public byte[] getFileHash() {
        // Returns the stored array itself, so any change the caller makes to it is seen by this
        // object.
        return fileHash;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public long getId() {
        return id;
    }

    public short getMineInt() {
        return mineInt;
    }

    public final boolean isError() {
        return (flags & 0x100) != 0;
    }

    public final boolean isFile() {
        return (flags & 8) != 0;
    }

    public final boolean isImage() {
        return (flags & 0x80) != 0;
    }

    public boolean isPending() {
        return (flags & 0x10) != 0;
    }
}
