/*
 * An immutable value of id, text and timestamp, set once in the constructor and read through
 * getters.
 */
package net.syronix.channels;

/**
 * The newest message of a notification group, as its row shows it.
 */
public class LastMessage {
    private final long id;
    private final String text;
    private final long ts;

    public LastMessage(long id, String text, long ts) {
        this.id = id;
        this.text = text;
        this.ts = ts;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getTs() {
        return ts;
    }
}
