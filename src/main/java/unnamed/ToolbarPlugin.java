/*
 * Acts as the fragment factory: it builds each fragment the usual way, then wires it to the header
 * that ToolbarWrapper makes for it. That way every screen created through the factory reports its
 * menu and titles to the dialog's toolbar.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

/**
 * Creates the screens of a dialog's navigation host and gives each its header on the dialog's
 * toolbar.
 */
public class ToolbarPlugin extends FragmentFactory {
    private final ToolbarWrapper toolbar;

    public ToolbarPlugin(ToolbarWrapper toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public Fragment instantiate(ClassLoader classLoader, String className) {
        final Fragment fragment = super.instantiate(classLoader, className);
        setupListener(fragment);
        return fragment;
    }

    /**
     * An InteractiveFragment gets the header as its header listener, otherwise a
     * SelectableFragment gets it as its scroll listener; other fragments stay unwired.
     */
    public void setupListener(Fragment fragment) {
        if (fragment instanceof InteractiveFragment)
            ((InteractiveFragment) fragment).setHeaderListener(toolbar.headerFor(fragment));
        else if (fragment instanceof SelectableFragment)
            ((SelectableFragment) fragment).setScrollListener(toolbar.headerFor(fragment));
    }
}
