package net.syronix.stubs;

import android.content.res.AssetManager;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import net.syronix.metatrader5.terminal.TerminalMail;
import net.syronix.metatrader5.types.MailAddress;
import net.syronix.metatrader5.types.MailAttachment;
import net.syronix.metatrader5.types.MailMessage;

/**
 * Stand-in for the natives of TerminalMail (see NativeCore; the mailbox is MailCore's).
 */
@Implements(value = TerminalMail.class, isInAndroidSdk = false)
public class ShadowTerminalMail extends ShadowTerminalSpreads {
    @RealObject
    private TerminalMail terminal;

    @Implementation
    protected boolean mailLoad(String mailboxPath, String language, AssetManager assetManager) {
        return MailCore.load(mailboxPath);
    }

    @Implementation
    protected void mailBaseShutdown() {
        MailCore.shutdown();
    }

    @Implementation
    protected boolean mailIsMailEnabled() {
        return MailCore.mailbox != null;
    }

    /** The view is read from the mailbox at each call. */
    @Implementation
    protected void mailRebuildView() {
    }

    @Implementation
    protected int mailViewTotal() {
        return MailCore.threads().size();
    }

    @Implementation
    protected MailMessage mailViewGet(int position) {
        List<MailCore.Message> threads = MailCore.threads();
        return position < 0 || position >= threads.size() ? null : threads.get(position).view();
    }

    @Implementation
    protected int mailViewTotal(long mailId) {
        return MailCore.thread(mailId).size();
    }

    @Implementation
    protected MailMessage mailViewGet(long mailId, int position) {
        List<MailCore.Message> thread = MailCore.thread(mailId);
        return position < 0 || position >= thread.size() ? null : thread.get(position).view();
    }

    @Implementation
    protected MailMessage mailGetById(long mailId) {
        MailCore.Message message = MailCore.find(mailId);
        return message == null ? null : message.view();
    }

    @Implementation
    protected String mailViewGetText(long mailId) {
        MailCore.Message message = MailCore.find(mailId);
        return message == null ? null : message.body;
    }

    @Implementation
    protected boolean mailViewGetAttachments(long mailId, List<MailAttachment> list) {
        MailCore.Message message = MailCore.find(mailId);
        if (message == null)
            return false;
        list.addAll(message.attachments);
        return true;
    }

    @Implementation
    protected boolean mailSetReaded(long mailId) {
        MailCore.Message message = MailCore.find(mailId);
        if (message != null)
            message.read = true;
        return message != null;
    }

    @Implementation
    protected int mailUnreadCount() {
        return MailCore.unread();
    }

    @Implementation
    protected boolean mailDelete(long mailId) {
        return MailCore.delete(mailId);
    }

    @Implementation
    protected boolean mailDeleteGroup(long mailId) {
        return MailCore.deleteThread(mailId);
    }

    @Implementation
    protected void mailDeleteAll() {
        if (MailCore.mailbox != null)
            MailCore.mailbox.messages.clear();
    }

    @Implementation
    protected int mailAddressTotal() {
        return MailCore.mailbox == null ? 0 : MailCore.mailbox.addresses.size();
    }

    @Implementation
    protected MailAddress mailAddressGet(int position) {
        return position < 0 || position >= mailAddressTotal() ? null : MailCore.mailbox.addresses.get(position);
    }

    /** From the account logged in now. */
    @Implementation
    protected boolean mailSend(long parentId, long recipientId, String subject, String body, int size,
                               List<MailAttachment> attachments) {
        if (MailCore.mailbox == null)
            return false;
        String name = terminal.networkAccountName();
        long login = terminal.networkAccountLogin();
        return MailCore.send(parentId, recipientId, subject, body, attachments, name == null ? String.valueOf(login) : name, login);
    }
}
