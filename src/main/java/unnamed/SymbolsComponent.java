/*
 * One injection method, taking the symbols fragment whose fields it fills.
 */
package unnamed;

import net.syronix.metatrader5.ui.symbols.SymbolsFragment;

/**
 * Injects the flat add-symbol list; the application's component implements it.
 */
public interface SymbolsComponent {
    void inject(SymbolsFragment fragment);
}
