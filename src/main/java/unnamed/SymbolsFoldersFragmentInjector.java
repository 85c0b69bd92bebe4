/*
 * Declares one method, called with the folders fragment so its dependency fields get filled.
 */
package unnamed;

import net.syronix.metatrader5.ui.symbols.SymbolsFoldersFragment;

/**
 * Injects the add-symbol folders; the application's component implements it.
 */
public interface SymbolsFoldersFragmentInjector {
    void injectSymbolsFoldersFragment(SymbolsFoldersFragment fragment);
}
