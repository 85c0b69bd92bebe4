package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.AllocationResultFragmentInjector;
import unnamed.ComponentHolder;
import unnamed.FragmentContextFix;
import unnamed.HiltUtils;
import unnamed.Preconditions3;

abstract class HiltAllocationResultFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {
    private ContextWrapper componentContext;
    private boolean injected = false;
    private boolean usesFallbackContext;

    HiltAllocationResultFragment() {
    }

    /**
     * Builds the component context on first use only. The fallback flag is read alongside and not
     * updated later.
     */
    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.a.b(super.c0(), this);
            usesFallbackContext = FragmentContextFix.isContextFixEnabled(super.c0());
        }
    }

    @Override
    protected void injectOnce() {
        // The flag guards against a second injection from the other attach callback.
        if (!injected) {
            injected = true;
            ((AllocationResultFragmentInjector) ((ComponentHolder) HiltUtils.cast(this)).getComponent()).injectAllocationResultFragment(
                    (AllocationResultFragment) HiltUtils.cast(this)
            );
        }
    }

    @Override
    public void Z0(Activity activity) {
        super.Z0(activity);

        // Attaching again with a different activity after the component context exists fails this
        // check.
        Preconditions3.checkState(
                componentContext == null
                        || dagger.hilt.android.internal.managers.a.d(componentContext)
                        == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );

        ensureComponent();
        injectOnce();
    }

    @Override
    public void a1(Context context) {
        super.a1(context);
        ensureComponent();
        injectOnce();
    }

    @Override
    public Context c0() {
        // Before attach this returns null, unless the fallback flag permits building the component
        // context.
        if (super.c0() == null && !usesFallbackContext)
            return null;

        ensureComponent();
        return componentContext;
    }

    @Override
    public LayoutInflater m1(Bundle savedInstanceState) {
        // A cloned inflater is returned so the one from super is not altered.
        LayoutInflater inflater = super.m1(savedInstanceState);
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.a.c(inflater, this)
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
