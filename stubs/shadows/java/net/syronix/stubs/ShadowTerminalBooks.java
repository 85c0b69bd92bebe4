package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalBooks;
import net.syronix.metatrader5.types.RowBook;

/**
 * Stand-in for the natives of TerminalBooks (see NativeCore; the book is BooksCore's).
 */
@Implements(value = TerminalBooks.class, isInAndroidSdk = false)
public class ShadowTerminalBooks extends ShadowTerminalMail {
    @Implementation
    protected void booksBaseShutdown() {
        BooksCore.clear();
    }

    @Implementation
    protected boolean booksSet(String symbol) {
        return BooksCore.set(symbol);
    }

    @Implementation
    protected void booksClear() {
        BooksCore.clear();
    }

    @Implementation
    protected RowBook[] getBooksData(long symbolId, int size, boolean spread) {
        return BooksCore.rows(symbolId, size, spread);
    }

    @Implementation
    protected double booksGetPoints(long symbolId) {
        return BooksCore.points(symbolId);
    }
}
