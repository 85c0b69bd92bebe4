/*
 * Dialog counterpart of BaseFragment. generatedComponent delegates to the hosting activity, which
 * must implement GeneratedComponentManager. The first onAttach pulls shared helpers from that
 * component. The injected flag stops a re-attach of the same instance from binding again, and only
 * ActionBarDialogFragment subclasses receive the menu helper and back handler.
 */
package net.syronix.metatrader5.ui.common;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.metatrader5.AppComponent;

/**
 * Base of the dialog screens: as BaseFragment, its component is the activity's, and on the first
 * attach it gets what every screen uses from there.
 */
public abstract class BaseDialogFragment extends DialogFragment implements GeneratedComponentManager<Object> {
    private boolean injected;

    @Override
    public Object generatedComponent() {
        // requireActivity throws IllegalStateException while the fragment is not attached, so this
        // works only from onAttach onward. The cast fails if the activity is not a component
        // manager.
        return ((GeneratedComponentManager<?>) requireActivity()).generatedComponent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            final AppComponent component = (AppComponent) generatedComponent();
            if (this instanceof ActionBarDialogFragment) {
                FragmentFieldBinder.setMenuHelper((ActionBarDialogFragment) this, component.popups);
                FragmentFieldBinder.setBackHandler((ActionBarDialogFragment) this, component.navigation);
            }
        }
    }

    protected void inject() {}
}
