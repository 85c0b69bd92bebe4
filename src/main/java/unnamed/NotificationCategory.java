/*
 * Maps a numeric notification code to a category by position.
 */
package unnamed;

/**
 * Where a push notification comes from; its code is the ordinal.
 */
public enum NotificationCategory {
    /**
     * Declaration order is the code, from CHAT 0 to STORAGE 5; reordering shifts the codes.
     */
    CHAT,
    BROKER,
    MQL5,
    TERMINAL,
    HOSTING,
    STORAGE;

    /**
     * A code below 0 or above 5 throws ArrayIndexOutOfBoundsException.
     */
    public static NotificationCategory fromCode(int code) {
        return values()[code];
    }
}
