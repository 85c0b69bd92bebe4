/*
 * A list row that supplies a title for display.
 */
package net.syronix.channels;

/**
 * A row of the chat list with a title.
 */
public interface DialogItem {
    String getTitle();
}
