/*
 * Adds the native order-book layer to the terminal class chain: selecting the book's symbol,
 * clearing it, reading bid or ask rows and points by symbol id, and shutting down.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;

import net.syronix.metatrader5.types.RowBook;

public class TerminalBooks extends TerminalMail {

    public TerminalBooks(Context context) {
        super(context);
    }

    protected native void booksBaseShutdown();

    public native boolean booksSet(String symbol);

    public native void booksClear();

    public native RowBook[] getBooksData(long symbolId, int size, boolean ask);

    public native double booksGetPoints(long symbolId);
}
