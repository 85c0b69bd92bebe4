/*
 * Wraps a fragment's context for dependency injection and injects the fragment once it attaches.
 * Both onAttach overloads build the component context wrapper lazily through
 * ensureComponentContext and then call injectFragment, which a boolean guard limits to one run per
 * instance. getContext and onGetLayoutInflater hand out that wrapper instead of the plain host
 * context, so callers and inflated views get a context bound to this fragment.
 */
package net.syronix.metatrader5.ui.symbols;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import unnamed.SymbolsFoldersFragmentInjector;

abstract class InjectableFragment extends BaseToolbarFragment {
    InjectableFragment(int mode) {
        super(mode);
    }

    InjectableFragment(int mode, boolean suppressWarning) {
        super(mode, suppressWarning);
    }

    InjectableFragment() {
        super();
    }

    InjectableFragment(boolean suppressWarning) {
        super(suppressWarning);
    }

    private ContextWrapper componentContext;
    /**
     * Read in getContext: when false and the fragment has no host context yet, getContext returns
     * null rather than building a wrapper.
     */
    private boolean baseContextAvailable;
    private boolean injected = false;

    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            baseContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectFragment() {
        if (!injected) {
            // Set before injecting so a second onAttach call skips injection; the cast to
            // SymbolsFoldersFragment means only that subclass can be injected here.
            injected = true;
            SymbolsFoldersFragmentInjector injector =
                    (SymbolsFoldersFragmentInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            SymbolsFoldersFragment injectedFragment = (SymbolsFoldersFragment) UnsafeCasts.unsafeCast(this);
            injector.injectSymbolsFoldersFragment(injectedFragment);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // A wrapper made during an earlier attach must belong to this same activity, otherwise the
        // state check fails with the given message.
        Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
        ensureComponentContext();
        injectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectFragment();
    }

    @Override
    public Context getContext() {
        if (super.getContext() == null && !baseContextAvailable) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater into a wrapper bound to this fragment gives the views it inflates
        // the same component context.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
