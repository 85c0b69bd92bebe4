/*
 * Provides dependency injection for AccountsFragment through Hilt. Attaching builds a
 * fragment-bound context wrapper, created only once, and then injects the fragment through the
 * generated component no more than once. Both getContext and the layout inflater expose wrapped
 * contexts, so anything resolved through them sees this fragment's component. The stored wrapper
 * ties the instance to the activity of its first attach.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.AccountsFragmentInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

abstract class HiltAccountsFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {
    private ContextWrapper componentContext;
    private boolean injected = false;
    private boolean usesFallbackContext;

    HiltAccountsFragment() {
    }

    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Stored with the wrapper; when true, getContext keeps returning the wrapper even
            // after the base class reports no context.
            usesFallbackContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectOnce() {
        if (!injected) {
            // Setting the flag first means injection is attempted once per instance. The object
            // must be an AccountsFragment implementing GeneratedComponentManager, or the explicit
            // cast throws.
            injected = true;
            ((AccountsFragmentInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAccountsFragment(
                    (AccountsFragment) UnsafeCasts.unsafeCast(this)
            );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Compares the activity behind the stored wrapper with the new one and throws
        // IllegalStateException if they differ. A first attach passes because the wrapper is still
        // null.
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
        // Once the base context is gone, null is returned unless the fallback flag was recorded as
        // true.
        if (super.getContext() == null && !usesFallbackContext)
            return null;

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

    HiltAccountsFragment(boolean flag) {
        super(flag);
    }

    HiltAccountsFragment(int value) {
        super(value);
    }

    HiltAccountsFragment(int value, boolean flag) {
        super(value, flag);
    }
}
