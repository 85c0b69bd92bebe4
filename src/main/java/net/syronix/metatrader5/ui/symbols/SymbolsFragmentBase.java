/*
 * Base for SymbolsFragment that wires it into Hilt injection. On attach it builds a
 * component-backed context wrapper once and injects the fragment through the generated
 * SymbolsComponent once. getContext and onGetLayoutInflater hand out that wrapped context, so
 * lookups and inflation done from the fragment resolve through the fragment's component.
 */
package net.syronix.metatrader5.ui.symbols;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import unnamed.SymbolsComponent;

abstract class SymbolsFragmentBase extends BaseToolbarFragment {
    /**
     * Wrapper around the host context, created lazily by ensureComponentContext and then reused
     * for as long as this fragment object lives.
     */
    private ContextWrapper componentContext;
    /**
     * Taken from Hilt's FragmentGetContextFix flag; when false, getContext returns null while the
     * fragment has no base context instead of returning the cached wrapper.
     */
    private boolean baseContextAvailable;
    private boolean injected = false;

    SymbolsFragmentBase() {
    }

    SymbolsFragmentBase(int contentLayoutId) {
        super(contentLayoutId);
    }

    SymbolsFragmentBase(int contentLayoutId, boolean hasHomeAsUpCaret) {
        super(contentLayoutId, hasHomeAsUpCaret);
    }

    SymbolsFragmentBase(boolean allowBackButton) {
        super(allowBackButton);
    }

    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            baseContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectFragment() {
        // Both onAttach overloads call this, so the flag stops a later call from injecting a
        // second time.
        if (!injected) {
            injected = true;
            GeneratedComponentManager<?> holder = (GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this);
            SymbolsComponent component = (SymbolsComponent) holder.generatedComponent();
            component.inject((SymbolsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects attaching to a different activity once a wrapper exists, because the cached
        // wrapper is tied to the first activity.
        Preconditions.checkState(componentContext == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
    public LayoutInflater onGetLayoutInflater(Bundle instanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(instanceState);
        // Clones the inflater around a wrapper carrying the fragment's component, so views
        // inflated for this fragment can resolve dependencies from it.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
