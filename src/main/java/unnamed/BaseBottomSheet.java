package unnamed;

import android.os.Bundle;

/**
 * The arguments a sheet is opened with, as the navigation passes them.
 */
public abstract class BaseBottomSheet {
    public abstract Bundle toBundle();
}
