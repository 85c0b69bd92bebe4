/*
 * Root of the screen fragments. The component comes from the hosting activity, and the first
 * onAttach writes shared fields through FragmentFieldBinder and ToolbarFieldBinder. Every screen
 * gets the navigation controller, and BaseToolbarFragment subclasses also get the state helper,
 * popup helper and back handler. The injected flag makes this a one-time step per instance, even
 * across detach and re-attach.
 */
package net.syronix.metatrader5.ui.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.metatrader5.AppComponent;

import unnamed.NavigationController2;

/**
 * Base of every screen. Its component is the activity's, and on the first attach it gets what
 * every screen uses (the router, the toolbar helpers) from there; a screen's own fields come
 * through the inject hooks its Hilt base overrides.
 */
public abstract class BaseFragment extends Fragment implements GeneratedComponentManager<Object> {
    protected NavigationController2 navigationController;
    protected NavigationController2 navigator;
    private boolean injected;

    @Override
    public Object generatedComponent() {
        // Only valid once attached: requireActivity throws otherwise, and the activity must
        // implement GeneratedComponentManager for the cast.
        return ((GeneratedComponentManager<?>) requireActivity()).generatedComponent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs after super.onAttach, when requireActivity can succeed. The flag is set before
        // injecting, so the step is never repeated for this instance.
        if (!injected) {
            injected = true;
            injectBase((AppComponent) generatedComponent());
        }
    }

    /** What every screen base uses, from the component. */
    private void injectBase(AppComponent component) {
        FragmentFieldBinder.setNavigationController(this, component.navigation);
        // The instanceof check lets one base serve both plain and toolbar screens, binding the
        // toolbar helpers only where those fields exist.
        if (this instanceof BaseToolbarFragment) {
            final BaseToolbarFragment screen = (BaseToolbarFragment) this;
            ToolbarFieldBinder.setStateHelper(screen, component.stateHelper);
            ToolbarFieldBinder.setPopupHelper(screen, component.popups);
            ToolbarFieldBinder.setBackHandler(screen, component.navigation);
        }
    }

    protected void inject() {}

    protected void injectMembers() {}

    protected void injectFragment() {}

    protected void injectOnce() {}

    public Context getContextOrNull() {
        return getContext();
    }

    /** The name analytics records for the screen. */
    public String getScreenName() {
        // Uses the runtime class, so each subclass reports its own simple name, for example
        // IndicatorAddFragment.
        return getClass().getSimpleName();
    }
}
