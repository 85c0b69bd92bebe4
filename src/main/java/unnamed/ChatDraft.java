/*
 * Holds one dialog's unsent text, attachment list and reply target; only the dialog id is fixed
 * once built.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ChatMessage;

/**
 * What the user has typed, attached and chosen to reply to in one dialog, not sent yet.
 */
public class ChatDraft {
    private final long dialogId;
    private String text;
    private final List<Attachment> attachments;
    private ChatMessage replyMessage;

    public ChatDraft(long dialogId, String text, List<Attachment> attachments) {
        this.dialogId = dialogId;
        this.text = text;
        // A null list becomes an empty mutable one, so getAttachments never returns null.
        this.attachments = attachments != null ? attachments : new ArrayList<>();
    }

    public long getDialogId() {
        return dialogId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Attachment> getAttachments() {
        // The live list: adding or removing through it changes the draft.
        return attachments;
    }

    /**
     * null until setReplyMessage is called.
     */
    public ChatMessage getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(ChatMessage replyMessage) {
        this.replyMessage = replyMessage;
    }
}
