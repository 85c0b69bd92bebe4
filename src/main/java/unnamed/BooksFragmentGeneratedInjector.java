/*
 * A single-method contract that takes the depth of market fragment to inject.
 */
package unnamed;

import net.syronix.metatrader5.ui.books.BooksFragment;

/**
 * Injects the depth of market screen; the application's component implements it.
 */
public interface BooksFragmentGeneratedInjector {
    void injectBooksFragment(BooksFragment fragment);
}
