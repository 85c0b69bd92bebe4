/*
 * Declares the single injection method through which the main activity receives its dependencies.
 */
package unnamed;

import net.syronix.metatrader5.ui.MainActivity;

/**
 * Injects the main activity's fields, its base classes' included; the application's component
 * implements it.
 */
public interface MainActivityInjector {
    void injectMainActivity(MainActivity activity);
}
