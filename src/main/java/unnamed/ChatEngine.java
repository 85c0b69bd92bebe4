/*
 * Declares, as native methods with no Java bodies, the calls the app makes into the chat library.
 * The class has no fields, so every dialog, user and message, and all state that one call leaves
 * for the next, lives on the native side. Answers come back in three forms: a return value, a List
 * that the caller passes in and the call fills, or a Callback2 given to the call.
 */
package unnamed;

import android.content.res.Resources;
import android.net.Uri;

import java.io.File;
import java.util.List;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.MessageAttachment;

/**
 * The chat engine of the native library: it keeps the user's dialogs, users and messages, talks to
 * the chat server, and reports what changes through net.syronix.ui.Publisher (channel 1020 and
 * others). ChatRepository is its only caller.
 */
public class ChatEngine {
    // region Session
    public native void ensureStarted(int timeoutMs);
    public native void runWhenReady(Runnable task);
    public native void shutdown();
    public native void reloadData();
    public native void saveCaches();
    public native void setResources(Resources resources);
    public native boolean isLoggedIn();
    public native int loginState(String login);
    public native long currentUserId();
    public native ChatUser currentUserRecord();
    public native boolean setCredentials(String login, String password);
    public native boolean updateCredentials(String login, String password);
    public native boolean validateLogin(String login, String password, String email);
    public native boolean registerAccount(String login, String password, String email);
    public native void updateSession(String sessionId);
    public native void clearSession();
    // endregion

    // region Dialogs
    public native boolean nativeGetDialogs(boolean syncOnly, List<Object> result);
    public native int dialogsCount();
    public native ChatDialog dialog(int position);
    public native ChatDialog dialogById(long id);
    public native String dialogSubTitle(long id);
    public native boolean isDialogLoaded(long id);
    public native boolean isDialogOpen(long id);
    public native void setCurrentDialog(long id);
    public native boolean markRead(long id);
    public native int unreadCount(long id);
    /**
     * The type argument is a short, so an int constant has to be cast at the call.
     */
    public native long unreadTotal(short type);
    public native boolean setMuted(long id, boolean muted);
    public native boolean isSubscribed(long id);
    public native boolean canPostTo(ChatDialog dialog);
    public native boolean joinDialog(ChatDialog dialog);
    public native boolean canEditDialog(ChatDialog dialog);
    public native boolean canDeleteDialog(ChatDialog dialog);
    public native void removeDialog(long id);
    /**
     * All nine values go in each call, so changing one property still means passing every other
     * one.
     */
    public native boolean updateDialog(long id, String name, boolean isPublic, boolean isClosed, boolean isEnabled,
                                       String description, String links, String inviteLink, int language);
    /**
     * The outcome comes through the callback as a Boolean rather than as a return value.
     */
    public native void updateDialogAccess(long id, boolean enabled, Callback2<Boolean> callback);
    public native ChatDialog getPrivateDialog(ChatUser user);
    /**
     * Members and access entries are given as two separate lists of Long, next to the avatar
     * bytes.
     */
    public native boolean createDialog(GroupInfo group, byte[] avatar, List<Long> users, List<Long> accesses);
    public native boolean createChannel(ChannelInfo channel, byte[] avatar, List<Long> users, List<Long> accesses);
    public native void loadDialogsForLanguage(int language, Callback2<ChatDialog[]> callback);
    public native void searchDialogs(String query, Callback2<List<ChatDialog>> callback);
    public native boolean nativeSearchChatsLocal(String query, List<ChatDialog> result);
    public native boolean hasPermission(String query, int listId);
    public native boolean setDialogFlag(String query, int listId);
    public native boolean containsRange(int count, int listId);
    // endregion

    // region Users
    public native void loadUsers(Callback2<List<ChatUser>> callback);
    public native ChatUser userById(long id);
    public native String userName(long id);
    public native int dialogUsersCount(long dialogId);
    public native ChatUser dialogUser(long dialogId, int position, int[] rights);
    public native boolean isUserInDialog(long dialogId, long userId);
    public native boolean addUser(long dialogId, ChatUser user);
    public native boolean setUserRights(long dialogId, ChatUser user, int rights);
    public native boolean updateUserRights(ChatDialog dialog, ChatUser user, int rights);
    // endregion

    // region Messages
    public native long messagesCount(long dialogId);
    public native ChatMessage messagesGet(long dialogId, int position);
    public native ChatMessage getMessage(long id);
    public native long addAttachment(long time, long dialogId, Uri uri);
    /**
     * replyTo is a boxed Long, so a message that answers nothing passes null; each attachment
     * entry is a long, the type addAttachment returns.
     */
    public native boolean sendMessage(long time, ChatDialog dialog, String text, long[] attachments, Long replyTo);
    public native boolean deleteMessage(ChatDialog dialog, long id);
    public native boolean nativeMessagesSearch(String query, boolean local, List<ChatMessage> result);
    public native void filter(String query);
    public native long filteredCount();
    public native ChatMessage filteredGet(long position);
    /**
     * Takes a message id and gives a long position, the type filteredGet accepts.
     */
    public native long findPositionInFilterById(long messageId);
    public native void resetCompletedComposite();
    public native boolean uploadFile(long dialogId, int type, File file);
    // endregion

    // region Images
    public native void requestAvatar(String path, byte[] hash, long dialogId);
    /**
     * Unlike requestAvatar, which returns nothing, this hands the image bytes to its callback.
     */
    public native void loadUserAvatar(long userId, byte[] hash, Callback2<byte[]> callback);
    public native void setDialogAvatar(long dialogId, byte[] png);
    public native byte[] decodeImage(ImageType type, byte[] data, int[] size);
    public native boolean addMiniature(int type, byte[] data, byte[] hash, int width, int height);
    public native AttachmentImage getAttachmentImage(MessageAttachment attachment);
    // endregion
}
