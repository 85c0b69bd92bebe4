/*
 * Declares the native mailbox interface on top of the spreads layer. The constructor only forwards
 * the context. mailLoad opens mailbox data from a mailbox path, a monthly path and an
 * AssetManager. Every other member is a native call for reading, counting, sending or deleting
 * mail and for looking up addresses.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.List;

import net.syronix.metatrader5.types.MailAddress;
import net.syronix.metatrader5.types.MailAttachment;
import net.syronix.metatrader5.types.MailMessage;

//+------------------------------------------------------------------+
//| Class for mailbox support                                        |
//+------------------------------------------------------------------+
@SuppressWarnings("unused")
public class TerminalMail extends TerminalSpreads {

    public TerminalMail(Context context) {
        super(context);
    }

    protected native boolean mailLoad(String mailboxPath, String monthlyPath, AssetManager assetManager);
    protected native void mailBaseShutdown();
    public native boolean mailSetReaded(long mailboxId);
    public native void mailRebuildView();
    public native void mailDeleteAll();
    public native MailMessage mailGetById(long mailId);
    public native int mailUnreadCount();
    public native boolean mailIsMailEnabled();
    /**
     * Each view method comes in two forms, one taking a folderId and a shorter one without it.
     */
    public native MailMessage mailViewGet(long folderId, int mailId);
    public native MailMessage mailViewGet(int mailId);
    public native int mailViewTotal(long folderId);
    public native int mailViewTotal();
    public native boolean mailViewGetAttachments(long mailId, List<MailAttachment> list);
    public native int mailAddressTotal();
    public native MailAddress mailAddressGet(int addressId);
    public native boolean mailSend(long parentId, long recipientId, String strSubject, String strBody, int size, List<MailAttachment> attachments);
    public native boolean mailDelete(long mailId);
    public native boolean mailDeleteGroup(long folderId);
    public native String mailViewGetText(long mailId);

}
