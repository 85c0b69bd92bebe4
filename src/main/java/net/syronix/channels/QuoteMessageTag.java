/*
 * A MessageTag carrying only the id of the quoted message, fixed at construction.
 */
package net.syronix.channels;

/**
 * Marks a message as a reply: it quotes the message with this id.
 */
public class QuoteMessageTag extends MessageTag {
    private final long messageId;

    public QuoteMessageTag(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }
}
