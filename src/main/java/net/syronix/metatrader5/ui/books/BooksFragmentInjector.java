/*
 * Hands a TradeController to a BooksFragment by writing straight into the fragment's field.
 */
package net.syronix.metatrader5.ui.books;

import unnamed.TradeController;

public final class BooksFragmentInjector {
    public static void setFragmentDependency(BooksFragment fragment, TradeController tradeController) {
        fragment.tradeController = tradeController;
    }
}
