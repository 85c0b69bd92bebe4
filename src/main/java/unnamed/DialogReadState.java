/*
 * An immutable pair: the last-access value and the unread count are fixed at construction and
 * exposed as public final fields.
 */
package unnamed;

/**
 * Where the user stopped reading a dialog: the last message read and how many are unread after it.
 */
public class DialogReadState {
    public final long lastAccess;
    public final int unreadCount;

    public DialogReadState(long lastAccess, int unreadCount) {
        this.lastAccess = lastAccess;
        this.unreadCount = unreadCount;
    }
}
