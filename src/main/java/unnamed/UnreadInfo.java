/*
 * Immutable pair of a message id and a list position, both fixed at construction and only read
 * through the getters.
 */
package unnamed;

/**
 * Where the unread part of a dialog starts: the last message read and the list position of the
 * first one after it.
 */
public class UnreadInfo {
    private final long firstUnread;
    private final int position;

    public UnreadInfo(long firstUnread, int position) {
        this.firstUnread = firstUnread;
        this.position = position;
    }

    /** The id of the last message read; the messages after it are unread. */
    public long getFirstUnread() {
        return firstUnread;
    }

    public int getPosition() {
        return position;
    }
}
