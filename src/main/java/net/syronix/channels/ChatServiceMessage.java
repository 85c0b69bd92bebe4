/*
 * A ChatMessage built with its last two constructor arguments null. Otherwise it holds what any
 * message holds.
 */
package net.syronix.channels;

/**
 * A message the chat service writes into a dialog itself (someone joined, the dialog was
 * renamed ...): shown in the history, with no menu.
 */
public class ChatServiceMessage extends ChatMessage {
    public ChatServiceMessage(long id, long dialog, long owner, String payload, long time, int flags) {
        super(id, dialog, owner, payload, time, flags, null, null);
    }
}
