/*
 * Supplies Hilt injection for AccountTypeFragment. The first attach creates a context wrapper tied
 * to this fragment, and the generated component then injects the fragment a single time.
 * getContext returns that wrapper, and onGetLayoutInflater clones the inflater over a wrapper, so
 * views and lookups resolve against the fragment's component. The wrapper, the fallback flag and
 * the injected flag live for the whole instance.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.AccountTypeFragmentInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

abstract class HiltAccountTypeFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {
    private ContextWrapper componentContext;
    private boolean injected = false;
    private boolean usesFallbackContext;

    HiltAccountTypeFragment() {
    }

    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Taken from the same base context as the wrapper; it decides whether getContext still
            // returns the wrapper after the base context is gone.
            usesFallbackContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectOnce() {
        if (!injected) {
            // Marked before injecting, so a repeated attach does nothing here. The cast to
            // AccountTypeFragment fails with ClassCastException if the runtime object is another
            // subclass.
            injected = true;
            ((AccountTypeFragmentInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAccountTypeFragment(
                    (AccountTypeFragment) UnsafeCasts.unsafeCast(this)
            );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rejects a second attach to an activity other than the one found behind the existing
        // wrapper. The first attach always passes because no wrapper exists yet.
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

        ensureComponent();
        return componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this clone see a wrapper built over the inflater's own context.
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this)
        );
    }

    HiltAccountTypeFragment(boolean flag) {
        super(flag);
    }

    HiltAccountTypeFragment(int value) {
        super(value);
    }

    HiltAccountTypeFragment(int value, boolean flag) {
        super(value, flag);
    }
}
