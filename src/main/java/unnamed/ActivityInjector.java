/*
 * One injection call that supplies a BaseActivity with its dependencies.
 */
package unnamed;

import net.syronix.common.ui.BaseActivity;

/**
 * Injects the fields every activity has; the application's component implements it.
 */
public interface ActivityInjector {
    void inject(BaseActivity activity);
}
