/*
 * Adds Hilt injection to AllocationResultFragment. When the fragment attaches, a context wrapper
 * bound to it is created once, and the generated component injects the fragment on the first
 * attach only. getContext returns this wrapper and onGetLayoutInflater clones the inflater over a
 * wrapper, so resolution through either reaches the fragment's component. Nothing resets these
 * fields, so an instance stays bound to its first host.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.AllocationResultFragmentInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

abstract class HiltAllocationResultFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {
    private ContextWrapper componentContext;
    private boolean injected = false;
    private boolean usesFallbackContext;

    HiltAllocationResultFragment() {
    }

    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Captured together with the wrapper; getContext consults it when the base class
            // context has become null.
            usesFallbackContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectOnce() {
        if (!injected) {
            // Because the flag flips before the call, injection runs at most once even if attach
            // repeats. If the object is not an AllocationResultFragment, the explicit cast throws
            // ClassCastException.
            injected = true;
            ((AllocationResultFragmentInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAllocationResultFragment(
                    (AllocationResultFragment) UnsafeCasts.unsafeCast(this)
            );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws IllegalStateException if the existing wrapper belongs to another activity; it
        // passes on the first attach, when no wrapper exists yet.
        Preconditions.checkState(
                componentContext == null
                        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(componentContext)
                        == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );

        ensureComponent();
        injectOnce();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponent();
        injectOnce();
    }

    @Override
    public Context getContext() {
        if (super.getContext() == null && !usesFallbackContext)
            return null;

        // The same wrapper instance is returned on every call once it has been built.
        ensureComponent();
        return componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this)
        );
    }

    HiltAllocationResultFragment(boolean flag) {
        super(flag);
    }

    HiltAllocationResultFragment(int value) {
        super(value);
    }

    HiltAllocationResultFragment(int value, boolean flag) {
        super(value, flag);
    }
}
