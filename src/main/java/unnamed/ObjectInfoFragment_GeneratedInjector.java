/*
 * Declares member injection into ObjectInfoFragment, for a dependency component to implement.
 */
package unnamed;

import net.syronix.metatrader5.ui.objects.ObjectInfoFragment;

/**
 * The component's injector of the object properties screen.
 */
public interface ObjectInfoFragment_GeneratedInjector {
    void inject(ObjectInfoFragment fragment);
}
