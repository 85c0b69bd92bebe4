/*
 * Keeps the whole chat as static state: reset() reads chat.json into the users and dialogs maps,
 * and methods that find users empty call reset() themselves. Requests check loggedIn() and, for
 * writing, mayWrite(), then change the maps and publish their events. record() and user() turn the
 * inner User, Dialog and Message classes into the app's ChatUser, ChatDialog and ChatMessage. New
 * messages, attachments and dialogs all take their ids from the one counter lastId, which reset()
 * sets to 1000000, so a chat.json id above 1000000 could repeat one of them.
 */
package net.syronix.stubs;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.MessageAttachment;
import net.syronix.channels.MessageTag;
import net.syronix.channels.QuoteMessageTag;
import net.syronix.ui.Publisher;

import unnamed.LocaleCodec;

/**
 * Stand-in for the chat server behind the chat engine (ChatEngine/SocketChatEngine): the shared
 * state of ShadowChatEngine. It keeps the users, dialogs and messages of chat.json and those the
 * app hands it, answers for the user logged in ("me"), and reports changes through
 * net.syronix.ui.Publisher as the engine does: channel 1020 (0 users, 1 dialog, 4/5 messages
 * changed, 6 new message, 9 popular cleared, 14 dialog deleted, 16 request denied (-9), 17 file
 * (-11 too large), 18 dialog created (-13 rejected), 22/29 channel search and featured, 23
 * subscribed, 25 login state, 34 reloaded), 1008 dialog list, 1030 chat state, 1040
 * subscriptions. Connects nowhere. Static: tests call reset() before each test.
 */
public final class ChatCore {
    /** Attachments larger than this are refused (event 17, -11). */
    public static final int MAX_FILE_SIZE = 10 << 20;

    static final class User {
        long id;
        String login;
        String name;
    }

    static final class Message {
        long id;
        long dialogId;
        long author;
        long time;
        String text;
        Long replyTo;
        /** Not delivered: the app offers to send it again. */
        boolean failed;
        final List<MessageAttachment> attachments = new ArrayList<>();
    }

    static final class Dialog {
        long id;
        int type;
        String name;
        String description;
        String links;
        String inviteLink;
        int language;
        boolean isPublic;
        boolean closed;
        boolean featured;
        boolean muted;
        long created;
        long lastRead = -1;
        long lastSeen;
        /** Member ids with their ChatDialog.RIGHT_* bits. */
        final Map<Long, Integer> members = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
    }

    public static final Map<Long, User> users = new LinkedHashMap<>();
    public static final Map<Long, Dialog> dialogs = new LinkedHashMap<>();
    /** Attachments added for a message not sent yet, by the time the app gave. */
    static final Map<Long, List<MessageAttachment>> pending = new LinkedHashMap<>();
    /** User lists the app asked for (user search, recent users), by list id. */
    static final Map<Long, List<Long>> userLists = new LinkedHashMap<>();
    static final List<Long> opened = new ArrayList<>();
    static final List<Message> filtered = new ArrayList<>();
    public static long me;
    static long currentDialog;
    static long lastId;

    private ChatCore() {}

    public static synchronized void reset() {
        users.clear();
        dialogs.clear();
        pending.clear();
        userLists.clear();
        opened.clear();
        filtered.clear();
        currentDialog = 0;
        lastId = 1000000;
        try (InputStream in = ChatCore.class.getResourceAsStream("/chat.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            me = data.getLong("me");
            JSONArray list = data.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject u = list.getJSONObject(i);
                addUser(u.getLong("id"), u.getString("login"), u.getString("name"));
            }
            list = data.getJSONArray("dialogs");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Dialog d = new Dialog();
                d.id = o.getLong("id");
                d.type = o.getInt("type");
                d.name = o.optString("name", null);
                d.description = o.optString("description", null);
                d.isPublic = o.optBoolean("public");
                d.closed = o.optBoolean("closed");
                d.featured = o.optBoolean("featured");
                d.language = LocaleCodec.encodeLanguage(new Locale(o.optString("language", "en")));
                d.lastRead = o.optLong("lastRead", -1);
                d.lastSeen = o.optLong("lastSeen");
                JSONObject members = o.getJSONObject("members");
                for (Iterator<String> it = members.keys(); it.hasNext(); ) {
                    String id = it.next();
                    d.members.put(Long.parseLong(id), members.getInt(id));
                }
                JSONArray messages = o.getJSONArray("messages");
                for (int j = 0; j < messages.length(); j++) {
                    JSONObject m = messages.getJSONObject(j);
                    Message message = new Message();
                    message.id = m.getLong("id");
                    message.dialogId = d.id;
                    message.author = m.getLong("author");
                    message.text = m.getString("text");
                    message.time = m.getLong("time");
                    message.failed = m.optBoolean("failed");
                    d.messages.add(message);
                }
                d.created = d.messages.isEmpty() ? 0 : d.messages.get(0).time;
                dialogs.put(d.id, d);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("chat.json: " + e.getMessage(), e);
        }
    }

    private static void ensureLoaded() {
        if (users.isEmpty()) {
            reset();
        }
    }

    static User addUser(long id, String login, String name) {
        User user = new User();
        user.id = id;
        user.login = login;
        user.name = name;
        users.put(id, user);
        return user;
    }

    static void publish(int channel, int code, int param, Object data) {
        Publisher.pumpMessage(channel, code, param, data);
    }

    // region Records the app sees

    static ChatUser user(long id) {
        ensureLoaded();
        User u = users.get(id);
        return u == null ? null : new ChatUser(u.id, u.login, u.name, null);
    }

    static boolean isMember(Dialog d) {
        return d != null && d.members.containsKey(me);
    }

    static int rights(Dialog d) {
        Integer rights = d.members.get(me);
        return rights == null ? 0 : rights;
    }

    /** The dialog if the user may see it: a member, or anyone for a public one. */
    static Dialog visible(long id) {
        ensureLoaded();
        Dialog d = dialogs.get(id);
        return d != null && me != 0 && (isMember(d) || d.isPublic) ? d : null;
    }

    static List<Message> messages(Dialog d) {
        return d.messages;
    }

    static int unread(Dialog d) {
        int count = 0;
        if (isMember(d)) {
            for (Message m : d.messages) {
                if (m.id > d.lastRead && m.author != me) {
                    count++;
                }
            }
        }
        return count;
    }

    static String nameOf(Dialog d) {
        if (d.type == 1) {
            for (long id : d.members.keySet()) {
                if (id != me && users.containsKey(id)) {
                    return users.get(id).name;
                }
            }
        }
        return d.name;
    }

    static ChatDialog record(Dialog d) {
        Message last = d.messages.isEmpty() ? null : d.messages.get(d.messages.size() - 1);
        boolean member = isMember(d);
        int flags = (d.muted ? ChatDialog.FLAG_MUTED : 0) | (member ? 0 : ChatDialog.FLAG_PRE_SUBSCRIBE)
                | (d.closed ? ChatDialog.FLAG_CLOSED : 0) | (d.isPublic ? ChatDialog.FLAG_PUBLIC : 0);
        return new ChatDialog(d.id, d.type, nameOf(d), d.description, last == null ? 0 : last.author, 0,
                last == null ? null : last.text, d.members.keySet().iterator().next(), null, null,
                last == null ? d.created : last.time, d.members.size(), member ? d.lastRead : -1, d.lastSeen,
                unread(d), member || d.isPublic ? 0 : 1, d.links, d.inviteLink, d.language, flags, rights(d));
    }

    static ChatMessage record(Message m) {
        MessageAttachment[] attachments = m.attachments.toArray(new MessageAttachment[0]);
        MessageTag[] tags = m.replyTo == null ? null : new MessageTag[] {new QuoteMessageTag(m.replyTo)};
        int flags = (attachments.length > 0 ? ChatMessage.HAS_ATTACHMENT : 0) | (m.failed ? ChatMessage.NOT_SENT : 0);
        return new ChatMessage(m.id, m.dialogId, m.author, m.text, m.time, flags, attachments, tags);
    }

    /** The user's dialogs, newest first. */
    static List<Dialog> mine() {
        ensureLoaded();
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : dialogs.values()) {
            if (isMember(d)) {
                list.add(d);
            }
        }
        list.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
        return list;
    }

    static long lastTime(Dialog d) {
        return d.messages.isEmpty() ? d.created : d.messages.get(d.messages.size() - 1).time;
    }

    static Message message(long id) {
        ensureLoaded();
        for (Dialog d : dialogs.values()) {
            if (visible(d.id) != null) {
                for (Message m : d.messages) {
                    if (m.id == id) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    static boolean matches(String text, String query) {
        return text != null && query != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    // endregion

    // region Work

    static boolean mayWrite(Dialog d) {
        return isMember(d) && (d.type != 3 || (rights(d) & (ChatDialog.RIGHT_WRITER | ChatDialog.RIGHT_MODERATOR | ChatDialog.RIGHT_ADMIN)) != 0);
    }

    /** A request made while logged out is denied (1020/16, -9). */
    static boolean loggedIn() {
        ensureLoaded();
        if (me == 0) {
            publish(1020, 16, -9, null);
        }
        return me != 0;
    }

    /**
     * Keeps a picked file: sent at once as a message of its own when time is 0, else with the
     * message sent with that time. Returns the attachment id, or the error code.
     */
    static synchronized long addAttachment(long time, long dialogId, Uri uri) {
        Dialog d = dialogs.get(dialogId);
        if (!loggedIn() || !mayWrite(d)) {
            return -1;
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        int size;
        try (InputStream in = resolver.openInputStream(uri)) {
            size = in.readAllBytes().length;
        } catch (IOException | RuntimeException e) {
            publish(1020, 17, -1, null);
            return -1;
        }
        if (size > MAX_FILE_SIZE) {
            publish(1020, 17, -11, null);
            return -11;
        }
        String type = resolver.getType(uri);
        boolean image = type != null && type.startsWith("image/");
        long id = ++lastId;
        MessageAttachment attachment = new MessageAttachment(id, name, size, null,
                image ? ChatMessage.MIME_IMAGE : ChatMessage.MIME_NONE, image ? ChatMessage.IS_IMAGE : ChatMessage.IS_FILE);
        if (time == 0) {
            post(d, System.currentTimeMillis(), "", new long[] {id}, null, List.of(attachment));
        } else {
            pending.computeIfAbsent(time, t -> new ArrayList<>()).add(attachment);
        }
        return id;
    }

    static synchronized boolean send(long time, long dialogId, String text, long[] attachments, Long replyTo) {
        Dialog d = dialogs.get(dialogId);
        if (!loggedIn() || !mayWrite(d)) {
            return false;
        }
        List<MessageAttachment> files = new ArrayList<>();
        List<MessageAttachment> waiting = pending.remove(time);
        if (waiting != null && attachments != null) {
            for (MessageAttachment a : waiting) {
                for (long id : attachments) {
                    if (a.getId() == id) {
                        files.add(a);
                    }
                }
            }
        }
        if ((text == null || text.isEmpty()) && files.isEmpty()) {
            return false;
        }
        post(d, time, text, attachments, replyTo, files);
        return true;
    }

    private static void post(Dialog d, long time, String text, long[] ids, Long replyTo, List<MessageAttachment> files) {
        Message m = new Message();
        m.id = ++lastId;
        m.dialogId = d.id;
        m.author = me;
        m.time = time;
        m.text = text;
        m.replyTo = replyTo;
        m.attachments.addAll(files);
        d.messages.add(m);
        d.lastRead = m.id;
        publish(1020, 6, d.id == currentDialog ? 1 : 0, d.id);
        for (MessageAttachment a : files) {
            publish(1020, 17, 2, a.getId());
        }
        publish(1008, 0, 0, d.id);
    }

    static synchronized boolean markRead(long id) {
        Dialog d = visible(id);
        if (d == null) {
            return false;
        }
        if (isMember(d) && !d.messages.isEmpty() && unread(d) > 0) {
            d.lastRead = d.messages.get(d.messages.size() - 1).id;
            publish(1020, 1, 0, d.id);
            publish(1008, 0, 0, d.id);
        }
        return true;
    }

    /** Joins a public dialog: channels as a reader, groups as a writer. A closed one is denied. */
    static synchronized boolean join(long id) {
        Dialog d = dialogs.get(id);
        if (!loggedIn() || d == null || isMember(d)) {
            return false;
        }
        if (d.closed || !d.isPublic) {
            publish(1020, 16, -9, d.id);
            return false;
        }
        d.members.put(me, d.type == 3 ? 0 : ChatDialog.RIGHT_WRITER);
        d.lastRead = d.messages.isEmpty() ? 0 : d.messages.get(d.messages.size() - 1).id;
        publish(1020, 23, 1, d.id);
        publish(1040, 0, 0, d.id);
        publish(1008, 0, 0, d.id);
        return true;
    }

    /** An admin deletes the dialog; anyone else leaves it. */
    static synchronized void remove(long id) {
        Dialog d = dialogs.get(id);
        if (!isMember(d)) {
            publish(1020, 14, -1, id);
            return;
        }
        if ((rights(d) & ChatDialog.RIGHT_ADMIN) != 0) {
            dialogs.remove(id);
        } else {
            d.members.remove(me);
        }
        publish(1020, 14, 0, id);
        publish(1008, 0, 0, id);
    }

    /** Deletes a message, or one attachment of it, written by the user or in a dialog they moderate. */
    static synchronized boolean delete(long dialogId, long id) {
        Dialog d = visible(dialogId);
        if (d == null) {
            return false;
        }
        boolean moderator = (rights(d) & (ChatDialog.RIGHT_MODERATOR | ChatDialog.RIGHT_ADMIN)) != 0;
        for (Iterator<Message> it = d.messages.iterator(); it.hasNext(); ) {
            Message m = it.next();
            if (m.author != me && !moderator) {
                continue;
            }
            if (m.id == id) {
                it.remove();
            } else if (!m.attachments.removeIf(a -> a.getId() == id)) {
                continue;
            }
            publish(1020, 5, 0, d.id);
            return true;
        }
        return false;
    }

    static synchronized ChatDialog create(int type, String name, List<Long> members) {
        if (!loggedIn()) {
            return null;
        }
        if (name == null || name.trim().isEmpty()) {
            publish(1020, 18, -13, null);
            return null;
        }
        Dialog d = new Dialog();
        d.id = ++lastId;
        d.type = type;
        d.name = name.trim();
        d.created = System.currentTimeMillis();
        d.lastRead = 0;
        d.isPublic = type == 3;
        d.members.put(me, ChatDialog.RIGHT_ADMIN);
        if (members != null) {
            for (Long id : members) {
                if (users.containsKey(id) && id != me) {
                    d.members.put(id, type == 3 ? 0 : ChatDialog.RIGHT_WRITER);
                }
            }
        }
        d.language = LocaleCodec.encodeLanguage(Locale.getDefault());
        dialogs.put(d.id, d);
        ChatDialog record = record(d);
        publish(1020, 18, 0, record);
        publish(1008, 0, 0, d.id);
        return record;
    }

    /** Public channels the user has not joined whose name or description holds the query. */
    static synchronized List<ChatDialog> searchChannels(String query, boolean featuredOnly) {
        ensureLoaded();
        List<ChatDialog> found = new ArrayList<>();
        for (Dialog d : dialogs.values()) {
            if (d.isPublic && !isMember(d) && (!featuredOnly || d.featured)
                    && (matches(d.name, query) || matches(d.description, query))) {
                found.add(record(d));
            }
        }
        return found;
    }

    /** Messages of the user's dialogs that hold the query, newest first. */
    static synchronized List<Message> searchMessages(String query) {
        List<Message> found = new ArrayList<>();
        for (Dialog d : mine()) {
            for (Message m : d.messages) {
                if (matches(m.text, query)) {
                    found.add(m);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        return found;
    }

    /** Users other than the user whose login or name holds the query. */
    static synchronized List<Long> searchUsers(String query) {
        ensureLoaded();
        List<Long> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u.id != me && (matches(u.login, query) || matches(u.name, query))) {
                found.add(u.id);
            }
        }
        return found;
    }

    /** The users who wrote last in the user's dialogs, most recent first. */
    static synchronized List<Long> recentUsers(int count) {
        List<Long> found = new ArrayList<>();
        for (Dialog d : mine()) {
            for (int i = d.messages.size() - 1; i >= 0 && found.size() < count; i--) {
                long author = d.messages.get(i).author;
                if (author != me && !found.contains(author)) {
                    found.add(author);
                }
            }
        }
        return found;
    }

    static synchronized boolean login(String login, String password) {
        ensureLoaded();
        me = 0;
        for (User u : users.values()) {
            if (u.login.equals(login) && password != null && !password.isEmpty()) {
                me = u.id;
            }
        }
        publish(1020, 25, me != 0 ? 1 : 2, null);
        publish(1030, 0, 0, null);
        publish(1008, 0, 0, null);
        return me != 0;
    }

    /**
     * The terminal starts a new session: the dialog it had open and its message filter are
     * dropped; the user stays logged in (the engine logs in again with the stored credentials).
     */
    static synchronized void clearSession() {
        currentDialog = 0;
        filtered.clear();
    }

    // endregion
}
