/*
 * One method, called with the settings fragment whose dependency fields are to be filled.
 */
package unnamed;

import net.syronix.metatrader5.ui.settings.SettingsFragment;

/**
 * Injects the settings screen's fields; the application's component implements it.
 */
public interface SettingsFragmentComponent {
    void injectSettingsFragment(SettingsFragment fragment);
}
