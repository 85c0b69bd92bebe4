/*
 * Under Robolectric, replaces the methods of ChatEngine with versions that keep their chat state
 * in static members of ChatCore. Most reads and writes of that state hold the ChatCore class lock,
 * and most calls to ChatCore.publish with numeric codes happen after that lock is released.
 * Dialogs are found through ChatCore.visible or ChatCore.mine and handed out as records built by
 * ChatCore.record. Each callback is invoked at once on the calling thread, and runWhenReady simply
 * runs its task before returning.
 */
package net.syronix.stubs;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;

import unnamed.Callback2;
import unnamed.ChannelInfo;
import unnamed.ChatEngine;
import unnamed.GroupInfo;

/**
 * Stand-in for the natives of the chat engine (see ChatCore). Natives not written here (avatars,
 * uploads, sign-up) answer 0, false or null.
 */
@Implements(value = ChatEngine.class, isInAndroidSdk = false)
public class ShadowChatEngine {
    // region Session

    @Implementation
    protected void runWhenReady(Runnable task) {
        task.run();
    }

    @Implementation
    protected void reloadData() {
        List<ChatCore.Dialog> mine;
        synchronized (ChatCore.class) {
            mine = ChatCore.mine();
        }
        ChatCore.publish(1020, 9, 0, null);
        for (ChatCore.Dialog d : mine) {
            ChatCore.publish(1020, 34, 0, d.id);
        }
        ChatCore.publish(1008, 0, 0, null);
    }

    @Implementation
    protected boolean isLoggedIn() {
        return currentUserId() != 0;
    }

    /** 1 logged in as login, 2 logged out. */
    @Implementation
    protected int loginState(String login) {
        ChatUser user = currentUserRecord();
        return user != null && user.login.equals(login) ? 1 : 2;
    }

    @Implementation
    protected long currentUserId() {
        synchronized (ChatCore.class) {
            return ChatCore.user(ChatCore.me) == null ? 0 : ChatCore.me;
        }
    }

    @Implementation
    protected ChatUser currentUserRecord() {
        synchronized (ChatCore.class) {
            return ChatCore.user(ChatCore.me);
        }
    }

    @Implementation
    protected boolean setCredentials(String login, String password) {
        return ChatCore.login(login, password);
    }

    @Implementation
    protected boolean updateCredentials(String login, String password) {
        return ChatCore.login(login, password);
    }

    @Implementation
    protected void clearSession() {
        ChatCore.clearSession();
    }

    // endregion

    // region Dialogs

    @Implementation
    protected boolean nativeGetDialogs(boolean syncOnly, List<Object> result) {
        synchronized (ChatCore.class) {
            for (ChatCore.Dialog d : ChatCore.mine()) {
                result.add(ChatCore.record(d));
            }
            // the notification store, in the same native library, adds its groups to the list
            if (!syncOnly)
                result.addAll(ShadowNotificationsBase.groupItems());
            return ChatCore.me != 0;
        }
    }

    @Implementation
    protected int dialogsCount() {
        synchronized (ChatCore.class) {
            return ChatCore.mine().size();
        }
    }

    @Implementation
    protected ChatDialog dialog(int position) {
        synchronized (ChatCore.class) {
            List<ChatCore.Dialog> mine = ChatCore.mine();
            return position >= 0 && position < mine.size() ? ChatCore.record(mine.get(position)) : null;
        }
    }

    @Implementation
    protected ChatDialog dialogById(long id) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(id);
            return d == null ? null : ChatCore.record(d);
        }
    }

    /** A private chat shows the other member's login; other dialogs their description. */
    @Implementation
    protected String dialogSubTitle(long id) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(id);
            if (d == null) {
                return null;
            }
            for (long member : d.members.keySet()) {
                if (d.type == 1 && member != ChatCore.me) {
                    return "@" + ChatCore.users.get(member).login;
                }
            }
            return d.description;
        }
    }

    @Implementation
    protected boolean isDialogLoaded(long id) {
        synchronized (ChatCore.class) {
            return ChatCore.opened.contains(id);
        }
    }

    @Implementation
    protected boolean isDialogOpen(long id) {
        return ChatCore.currentDialog == id;
    }

    /** Opens the dialog: its messages count as loaded (1020/4). */
    @Implementation
    protected void setCurrentDialog(long id) {
        synchronized (ChatCore.class) {
            ChatCore.currentDialog = id;
            if (ChatCore.visible(id) != null && !ChatCore.opened.contains(id)) {
                ChatCore.opened.add(id);
            }
        }
        ChatCore.publish(1020, 4, 0, id);
    }

    @Implementation
    protected boolean markRead(long id) {
        return ChatCore.markRead(id);
    }

    @Implementation
    protected int unreadCount(long id) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(id);
            return d == null ? 0 : ChatCore.unread(d);
        }
    }

    /** Unread messages of the user's dialogs of this type; type 0 counts them all. */
    @Implementation
    protected long unreadTotal(short type) {
        synchronized (ChatCore.class) {
            long total = 0;
            for (ChatCore.Dialog d : ChatCore.mine()) {
                if (type == 0 || d.type == type) {
                    total += ChatCore.unread(d);
                }
            }
            return total;
        }
    }

    @Implementation
    protected boolean setMuted(long id, boolean muted) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(id);
            if (!ChatCore.isMember(d)) {
                return false;
            }
            d.muted = muted;
        }
        ChatCore.publish(1020, 1, 0, id);
        return true;
    }

    @Implementation
    protected boolean isSubscribed(long id) {
        synchronized (ChatCore.class) {
            return ChatCore.isMember(ChatCore.visible(id));
        }
    }

    @Implementation
    protected boolean canPostTo(ChatDialog dialog) {
        synchronized (ChatCore.class) {
            return ChatCore.mayWrite(ChatCore.visible(dialog.id));
        }
    }

    @Implementation
    protected boolean joinDialog(ChatDialog dialog) {
        return ChatCore.join(dialog.id);
    }

    @Implementation
    protected boolean canEditDialog(ChatDialog dialog) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(dialog.id);
            return d != null && (ChatCore.rights(d) & ChatDialog.RIGHT_ADMIN) != 0;
        }
    }

    @Implementation
    protected boolean canDeleteDialog(ChatDialog dialog) {
        return canEditDialog(dialog);
    }

    @Implementation
    protected void removeDialog(long id) {
        ChatCore.remove(id);
    }

    @Implementation
    protected boolean updateDialog(long id, String name, boolean isPublic, boolean isClosed, boolean isEnabled,
                                   String description, String links, String inviteLink, int language) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(id);
            if (d == null || (ChatCore.rights(d) & ChatDialog.RIGHT_ADMIN) == 0) {
                return false;
            }
            d.name = name;
            d.isPublic = isPublic && isEnabled;
            d.closed = isClosed;
            d.description = description;
            d.links = links;
            d.inviteLink = inviteLink;
            d.language = language;
        }
        ChatCore.publish(1020, 1, 0, id);
        ChatCore.publish(1008, 0, 0, id);
        return true;
    }

    /** The private chat with a user, started when there is none yet. */
    @Implementation
    protected ChatDialog getPrivateDialog(ChatUser user) {
        synchronized (ChatCore.class) {
            for (ChatCore.Dialog d : ChatCore.mine()) {
                if (d.type == 1 && d.members.containsKey(user.id)) {
                    return ChatCore.record(d);
                }
            }
            ChatCore.Dialog d = new ChatCore.Dialog();
            d.id = ++ChatCore.lastId;
            d.type = 1;
            d.created = System.currentTimeMillis();
            d.lastRead = 0;
            d.members.put(ChatCore.me, ChatDialog.RIGHT_WRITER);
            d.members.put(user.id, ChatDialog.RIGHT_WRITER);
            ChatCore.dialogs.put(d.id, d);
            ChatCore.publish(1008, 0, 0, d.id);
            return ChatCore.record(d);
        }
    }

    @Implementation
    protected boolean createDialog(GroupInfo group, byte[] avatar, List<Long> users, List<Long> accesses) {
        return ChatCore.create(2, group.getTitle(), users) != null;
    }

    @Implementation
    protected boolean createChannel(ChannelInfo channel, byte[] avatar, List<Long> users, List<Long> accesses) {
        return ChatCore.create(3, channel.getTitle(), users) != null;
    }

    /** Public channels of the language that the user has not joined. */
    @Implementation
    protected void loadDialogsForLanguage(int language, Callback2<ChatDialog[]> callback) {
        List<ChatDialog> found = new ArrayList<>();
        for (ChatDialog d : ChatCore.searchChannels("", false)) {
            if (d.language == language) {
                found.add(d);
            }
        }
        callback.onResult(found.toArray(new ChatDialog[0]));
    }

    @Implementation
    protected void searchDialogs(String query, Callback2<List<ChatDialog>> callback) {
        callback.onResult(ChatCore.searchChannels(query, false));
    }

    @Implementation
    protected boolean nativeSearchChatsLocal(String query, List<ChatDialog> result) {
        synchronized (ChatCore.class) {
            for (ChatCore.Dialog d : ChatCore.mine()) {
                if (ChatCore.matches(ChatCore.nameOf(d), query)) {
                    result.add(ChatCore.record(d));
                }
            }
            return ChatCore.me != 0;
        }
    }

    /** The channel search of the search screen: results come as 1020/22, the featured ones as 29. */
    @Implementation
    protected boolean hasPermission(String query, int listId) {
        ChatCore.publish(1020, 22, listId, ChatCore.searchChannels(query, false));
        ChatCore.publish(1020, 29, listId, ChatCore.searchChannels(query, true));
        return true;
    }

    /** The user search: the list listId holds the users found (1020/0). */
    @Implementation
    protected boolean setDialogFlag(String query, int listId) {
        synchronized (ChatCore.class) {
            ChatCore.userLists.put((long) listId, ChatCore.searchUsers(query));
        }
        ChatCore.publish(1020, 0, listId, null);
        return true;
    }

    /** The recent users: the list listId holds up to count of them (1020/0). */
    @Implementation
    protected boolean containsRange(int count, int listId) {
        synchronized (ChatCore.class) {
            ChatCore.userLists.put((long) listId, ChatCore.recentUsers(count));
        }
        ChatCore.publish(1020, 0, listId, null);
        return true;
    }

    // endregion

    // region Users

    @Implementation
    protected void loadUsers(Callback2<List<ChatUser>> callback) {
        List<ChatUser> list = new ArrayList<>();
        synchronized (ChatCore.class) {
            for (long id : ChatCore.searchUsers("")) {
                list.add(ChatCore.user(id));
            }
        }
        callback.onResult(list);
    }

    @Implementation
    protected ChatUser userById(long id) {
        synchronized (ChatCore.class) {
            return ChatCore.user(id);
        }
    }

    @Implementation
    protected String userName(long id) {
        ChatUser user = userById(id);
        return user == null ? null : user.name;
    }

    /** Members of a dialog, or the users of a list the app asked for. */
    private static List<Long> usersOf(long id) {
        List<Long> list = ChatCore.userLists.get(id);
        if (list != null) {
            return list;
        }
        ChatCore.Dialog d = ChatCore.visible(id);
        return d == null ? new ArrayList<>() : new ArrayList<>(d.members.keySet());
    }

    @Implementation
    protected int dialogUsersCount(long dialogId) {
        synchronized (ChatCore.class) {
            return usersOf(dialogId).size();
        }
    }

    @Implementation
    protected ChatUser dialogUser(long dialogId, int position, int[] rights) {
        synchronized (ChatCore.class) {
            List<Long> list = usersOf(dialogId);
            if (position < 0 || position >= list.size()) {
                return null;
            }
            ChatCore.Dialog d = ChatCore.dialogs.get(dialogId);
            if (rights != null && rights.length > 0) {
                rights[0] = d == null ? 0 : d.members.getOrDefault(list.get(position), 0);
            }
            return ChatCore.user(list.get(position));
        }
    }

    @Implementation
    protected boolean isUserInDialog(long dialogId, long userId) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(dialogId);
            return d != null && d.members.containsKey(userId);
        }
    }

    @Implementation
    protected boolean addUser(long dialogId, ChatUser user) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(dialogId);
            if (d == null || user == null || (ChatCore.rights(d) & (ChatDialog.RIGHT_MODERATOR | ChatDialog.RIGHT_ADMIN)) == 0
                    || !ChatCore.users.containsKey(user.id)) {
                return false;
            }
            d.members.putIfAbsent(user.id, d.type == 3 ? 0 : ChatDialog.RIGHT_WRITER);
        }
        ChatCore.publish(1020, 0, 0, dialogId);
        ChatCore.publish(1020, 1, 0, dialogId);
        return true;
    }

    @Implementation
    protected boolean setUserRights(long dialogId, ChatUser user, int rights) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(dialogId);
            if (d == null || user == null || (ChatCore.rights(d) & ChatDialog.RIGHT_ADMIN) == 0
                    || !d.members.containsKey(user.id)) {
                return false;
            }
            d.members.put(user.id, rights);
        }
        ChatCore.publish(1020, 0, 0, dialogId);
        return true;
    }

    @Implementation
    protected boolean updateUserRights(ChatDialog dialog, ChatUser user, int rights) {
        return setUserRights(dialog.id, user, rights);
    }

    // endregion

    // region Messages

    @Implementation
    protected long messagesCount(long dialogId) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(dialogId);
            return d == null ? 0 : d.messages.size();
        }
    }

    /** The position-th message of the dialog, newest first (the chat shows position 0 at its bottom). */
    @Implementation
    protected ChatMessage messagesGet(long dialogId, int position) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog d = ChatCore.visible(dialogId);
            return d == null || position < 0 || position >= d.messages.size() ? null
                    : ChatCore.record(d.messages.get(d.messages.size() - 1 - position));
        }
    }

    @Implementation
    protected ChatMessage getMessage(long id) {
        synchronized (ChatCore.class) {
            ChatCore.Message m = ChatCore.message(id);
            return m == null ? null : ChatCore.record(m);
        }
    }

    @Implementation
    protected long addAttachment(long time, long dialogId, Uri uri) {
        return ChatCore.addAttachment(time, dialogId, uri);
    }

    @Implementation
    protected boolean sendMessage(long time, ChatDialog dialog, String text, long[] attachments, Long replyTo) {
        return ChatCore.send(time, dialog.id, text, attachments, replyTo);
    }

    /** Deletes the message or attachment id of the dialog. */
    @Implementation
    protected boolean deleteMessage(ChatDialog dialog, long id) {
        return ChatCore.delete(dialog.id, id);
    }

    @Implementation
    protected boolean nativeMessagesSearch(String query, boolean local, List<ChatMessage> result) {
        for (ChatCore.Message m : ChatCore.searchMessages(query)) {
            result.add(ChatCore.record(m));
        }
        return true;
    }

    /** The search screen's message filter: the messages holding the query, newest first. */
    @Implementation
    protected void filter(String query) {
        List<ChatCore.Message> found = ChatCore.searchMessages(query);
        synchronized (ChatCore.class) {
            ChatCore.filtered.clear();
            ChatCore.filtered.addAll(found);
        }
    }

    @Implementation
    protected long filteredCount() {
        return ChatCore.filtered.size();
    }

    @Implementation
    protected ChatMessage filteredGet(long position) {
        synchronized (ChatCore.class) {
            return position < 0 || position >= ChatCore.filtered.size() ? null : ChatCore.record(ChatCore.filtered.get((int) position));
        }
    }

    /** The message's position in what the app has open: the current dialog's list, else the search filter. */
    @Implementation
    protected long findPositionInFilterById(long messageId) {
        synchronized (ChatCore.class) {
            ChatCore.Dialog current = ChatCore.visible(ChatCore.currentDialog);
            for (int i = 0; current != null && i < current.messages.size(); i++) {
                if (current.messages.get(current.messages.size() - 1 - i).id == messageId) {
                    return i;
                }
            }
            for (int i = 0; i < ChatCore.filtered.size(); i++) {
                if (ChatCore.filtered.get(i).id == messageId) {
                    return i;
                }
            }
            return -1;
        }
    }

    // endregion
}
