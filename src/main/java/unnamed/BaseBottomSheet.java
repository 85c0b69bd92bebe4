/*
 * Adds no keys of its own; subclasses read and write the wrapped bundle through BundleArgs.
 */
package unnamed;

import android.os.Bundle;

/**
 * The arguments a sheet is opened with, as the navigation passes them.
 */
public abstract class BaseBottomSheet extends BundleArgs {
    public BaseBottomSheet(Bundle arguments) {
        super(arguments);
    }
}
