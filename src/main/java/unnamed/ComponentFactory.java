/*
 * Creates the ScrollListener that serves as a given fragment's header.
 */
package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Makes a screen's header listener (FragmentComponentFactory).
 */
public interface ComponentFactory {
    ScrollListener createForFragment(Fragment fragment);
}
