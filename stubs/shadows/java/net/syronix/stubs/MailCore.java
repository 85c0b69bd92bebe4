package net.syronix.stubs;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.syronix.metatrader5.types.MailAddress;
import net.syronix.metatrader5.types.MailAttachment;
import net.syronix.metatrader5.types.MailMessage;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the terminal's mail base (part of the native library, see NativeCore): a mailbox per
 * mailbox path, first filled with the addresses and messages of mail.json, then with what the
 * user sends. A thread is a message and its replies; the list shows each thread by its newest
 * message, newest thread first. Event 11 tells that mail came (the mailbox opened, a message sent).
 */
public final class MailCore {
    static final class Message {
        long id, parent, fromId, toId, time;
        String subject, from, to, body;
        boolean read;
        final List<MailAttachment> attachments = new ArrayList<>();

        MailMessage view() {
            return new MailMessage(id, subject, from, fromId, to, toId, time, read);
        }
    }

    static final class Mailbox {
        final List<MailAddress> addresses = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        long nextId = 1;
    }

    private static final Map<String, Mailbox> mailboxes = new HashMap<>();
    /** The mailbox open now, null when the mail base is shut. */
    static Mailbox mailbox;

    private MailCore() {}

    public static void reset() {
        mailboxes.clear();
        mailbox = null;
    }

    static boolean load(String path) {
        if (!NativeCore.loadBase("mail", path))
            return false;
        mailbox = mailboxes.computeIfAbsent(path, p -> seed());
        Publisher.pumpMessage(11, 0, 0, null);
        return true;
    }

    static void shutdown() {
        NativeCore.shutdownBase("mail");
        mailbox = null;
    }

    private static Mailbox seed() {
        Mailbox box = new Mailbox();
        try (InputStream in = MailCore.class.getResourceAsStream("/mail.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray addresses = data.getJSONArray("addresses");
            for (int i = 0; i < addresses.length(); i++)
                box.addresses.add(new MailAddress(addresses.getJSONObject(i).getLong("id"), addresses.getJSONObject(i).getString("name")));
            JSONArray messages = data.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject json = messages.getJSONObject(i);
                Message message = new Message();
                message.id = json.getLong("id");
                message.parent = json.getLong("parent");
                message.from = json.getString("from");
                message.fromId = json.getLong("fromId");
                message.to = "";
                message.subject = json.getString("subject");
                message.time = json.getLong("time");
                message.body = json.getString("body");
                JSONArray attachments = json.optJSONArray("attachments");
                for (int a = 0; attachments != null && a < attachments.length(); a++)
                    message.attachments.add(new MailAttachment(Base64.decode(attachments.getJSONObject(a).getString("base64"), Base64.DEFAULT),
                            attachments.getJSONObject(a).getString("name")));
                box.messages.add(message);
                box.nextId = Math.max(box.nextId, message.id + 1);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("mail.json: " + e.getMessage(), e);
        }
        return box;
    }

    static Message find(long id) {
        if (mailbox != null)
            for (Message message : mailbox.messages)
                if (message.id == id)
                    return message;
        return null;
    }

    private static Message root(Message message) {
        Message parent;
        while ((parent = find(message.parent)) != null)
            message = parent;
        return message;
    }

    /** The messages of the thread that holds id, oldest first; empty for an unknown id. */
    static List<Message> thread(long id) {
        List<Message> thread = new ArrayList<>();
        Message message = find(id);
        if (message == null)
            return thread;
        Message root = root(message);
        for (Message other : mailbox.messages)
            if (root(other) == root)
                thread.add(other);
        thread.sort(Comparator.comparingLong((Message m) -> m.time).thenComparingLong(m -> m.id));
        return thread;
    }

    /** The newest message of each thread, newest first. */
    static List<Message> threads() {
        List<Message> newest = new ArrayList<>();
        if (mailbox == null)
            return newest;
        for (Message message : mailbox.messages)
            if (find(message.parent) == null) {
                List<Message> thread = thread(message.id);
                newest.add(thread.get(thread.size() - 1));
            }
        newest.sort(Comparator.comparingLong((Message m) -> m.time).thenComparingLong(m -> m.id).reversed());
        return newest;
    }

    static int unread() {
        int unread = 0;
        if (mailbox != null)
            for (Message message : mailbox.messages)
                if (!message.read)
                    unread++;
        return unread;
    }

    /** A message's replies move to its parent, so its thread stays whole. */
    static boolean delete(long id) {
        Message message = find(id);
        if (message == null)
            return false;
        for (Message other : mailbox.messages)
            if (other.parent == id)
                other.parent = message.parent;
        return mailbox.messages.remove(message);
    }

    static boolean deleteThread(long id) {
        List<Message> thread = thread(id);
        return !thread.isEmpty() && mailbox.messages.removeAll(thread);
    }

    static MailAddress address(long id) {
        if (mailbox != null)
            for (MailAddress address : mailbox.addresses)
                if (address.id == id)
                    return address;
        return null;
    }

    /**
     * A new message from the user (from, fromId) to the address recipientId, a reply in the thread
     * of parentId when that message is in the mailbox.
     */
    static boolean send(long parentId, long recipientId, String subject, String body, List<MailAttachment> attachments,
                        String from, long fromId) {
        MailAddress to = address(recipientId);
        if (to == null)
            return false;
        Message message = new Message();
        message.id = mailbox.nextId++;
        message.parent = find(parentId) == null ? 0 : parentId;
        message.from = from;
        message.fromId = fromId;
        message.to = to.name;
        message.toId = to.id;
        message.subject = subject;
        message.body = body;
        message.time = System.currentTimeMillis();
        message.read = true;
        if (attachments != null)
            message.attachments.addAll(attachments);
        mailbox.messages.add(message);
        Publisher.pumpMessage(11, 0, 0, null);
        return true;
    }
}
