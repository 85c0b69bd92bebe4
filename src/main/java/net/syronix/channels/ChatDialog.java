/*
 * Immutable snapshot of one chat with bit-flag helpers. flags holds the chat's FLAG_* states,
 * rights holds the current user's RIGHT_* bits, and the is and has methods test those bits.
 */
package net.syronix.channels;

/**
 * One chat as the chat engine hands it out: a private chat (type 1), a group (2) or a channel
 * (3). The engine fills every field; a change reaches the app as a new record.
 */
public class ChatDialog {
    /**
     * Each is a single bit, so several combine in flags: e.g. 9 is FLAG_MUTED | FLAG_PUBLIC, which
     * makes isMuted and isPublic true and the rest false.
     */
    public static final int FLAG_MUTED = 1;
    public static final int FLAG_PRE_SUBSCRIBE = 2;
    public static final int FLAG_CLOSED = 4;
    public static final int FLAG_PUBLIC = 8;
    public static final int FLAG_LIMITED = 16;
    public static final int FLAG_SYSTEM = 32;

    /**
     * Ranked rights: in the has checks below, a higher right implies the lower ones.
     */
    public static final int RIGHT_WRITER = 1;
    public static final int RIGHT_MODERATOR = 2;
    public static final int RIGHT_ADMIN = 4;

    public final long id;
    public final int type;
    public final String name;
    public final String description;
    /** The last message: its author, its kind (0 text) and its text. */
    public final long titleUser;
    public final int titleType;
    public final String titleMessage;
    public final long author;
    public final String avatar;
    /**
     * The reference is final, but the array is stored as given, so its bytes can still be changed
     * through it.
     */
    public final byte[] avatarHash;
    public final long time;
    public final int totalUsers;
    /** Id of the last message the current user has read, or -1. */
    public final long lastAccess;
    /** Id of the last message the other members have seen. */
    public final long lastSeen;
    public final int unreadCount;
    /** Restrictions on the current user; 0 lets them post and join. */
    public final int permissions;
    public final String links;
    public final String inviteLink;
    public final int language;
    /** FLAG_* bits. */
    public final int flags;
    /** The current user's RIGHT_* bits. */
    public final int rights;

    public ChatDialog(long id, int type, String name, String description, long titleUser, int titleType,
                      String titleMessage, long author, String avatar, byte[] avatarHash, long time, int totalUsers,
                      long lastAccess, long lastSeen, int unreadCount, int permissions, String links,
                      String inviteLink, int language, int flags, int rights) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.titleUser = titleUser;
        this.titleType = titleType;
        this.titleMessage = titleMessage;
        this.author = author;
        this.avatar = avatar;
        this.avatarHash = avatarHash;
        this.time = time;
        this.totalUsers = totalUsers;
        this.lastAccess = lastAccess;
        this.lastSeen = lastSeen;
        this.unreadCount = unreadCount;
        this.permissions = permissions;
        this.links = links;
        this.inviteLink = inviteLink;
        this.language = language;
        this.flags = flags;
        this.rights = rights;
    }

    /**
     * True only for type 3; groups (2) and private chats (1) give false.
     */
    public boolean isChannel() {
        return type == 3;
    }

    public boolean isMuted() {
        return (flags & FLAG_MUTED) != 0;
    }

    /** A channel the user looks at without having subscribed. */
    public boolean isPreSubscribe() {
        return (flags & FLAG_PRE_SUBSCRIBE) != 0;
    }

    public boolean isClosed() {
        return (flags & FLAG_CLOSED) != 0;
    }

    public boolean isPublic() {
        return (flags & FLAG_PUBLIC) != 0;
    }

    public boolean isLimited() {
        return (flags & FLAG_LIMITED) != 0;
    }

    public boolean isMql5SystemUser() {
        return (flags & FLAG_SYSTEM) != 0;
    }

    public boolean hasPermissionWriter() {
        // Any of the three rights allows writing: rights 4 passes all three checks, 2 passes the
        // writer and moderator checks, and 1 passes only the writer check.
        return (rights & (RIGHT_WRITER | RIGHT_MODERATOR | RIGHT_ADMIN)) != 0;
    }

    public boolean hasPermissionModerator() {
        return (rights & (RIGHT_MODERATOR | RIGHT_ADMIN)) != 0;
    }

    public boolean hasPermissionAdmin() {
        return (rights & RIGHT_ADMIN) != 0;
    }
}
