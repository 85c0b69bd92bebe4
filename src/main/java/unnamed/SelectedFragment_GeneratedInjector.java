/*
 * An entry point: calling injectSelectedFragment fills the given fragment's injected fields.
 */
package unnamed;

import net.syronix.metatrader5.ui.selected.SelectedFragment;

/**
 * Injects the quotes screen; the application's component implements it.
 */
public interface SelectedFragment_GeneratedInjector {
    void injectSelectedFragment(SelectedFragment fragment);
}
