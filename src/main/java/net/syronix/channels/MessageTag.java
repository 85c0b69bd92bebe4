package net.syronix.channels;

/**
 * A mark the chat engine puts on a message, such as a quote of another message.
 */
public class MessageTag {
}
