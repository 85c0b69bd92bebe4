/*
 * Static setters that each assign one of the two package-private @Inject fields of a
 * BaseMenuFragment; they must stay in the same package to reach those fields.
 */
package net.syronix.channels;

import unnamed.PopupListener;
import unnamed.RenderOptions;

public final class BaseMenuFragmentInjector {
    public static void injectMenuHandler(BaseMenuFragment instance, PopupListener menuHandler) {
        instance.menuHandler = menuHandler;
    }

    public static void injectOrientationController(BaseMenuFragment instance,
                                                   RenderOptions orientationController) {
        instance.orientationController = orientationController;
    }
}
