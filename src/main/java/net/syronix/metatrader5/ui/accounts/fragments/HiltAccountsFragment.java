package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.AccountsFragmentInjector;
import unnamed.ComponentHolder;
import unnamed.FragmentContextFix;
import unnamed.HiltUtils;
import unnamed.Preconditions3;

abstract class HiltAccountsFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {
    private ContextWrapper componentContext;
    private boolean injected = false;
    private boolean usesFallbackContext;

    HiltAccountsFragment() {
    }

    /**
     * The component context is created only once. The fallback flag is captured together with it.
     */
    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.a.b(super.c0(), this);
            usesFallbackContext = FragmentContextFix.isContextFixEnabled(super.c0());
        }
    }

    @Override
    protected void injectOnce() {
        // Injection runs once even though both attach callbacks call this.
        if (!injected) {
            injected = true;
            ((AccountsFragmentInjector) ((ComponentHolder) HiltUtils.cast(this)).getComponent()).injectAccountsFragment(
                    (AccountsFragment) HiltUtils.cast(this)
            );
        }
    }

    @Override
    public void Z0(Activity activity) {
        super.Z0(activity);

        // A repeated attach must match the activity of the existing component context, or the
        // check fails.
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
        // Null while unattached unless the fallback flag is set. Then the component context is
        // built and returned.
        if (super.c0() == null && !usesFallbackContext)
            return null;

        ensureComponent();
        return componentContext;
    }

    @Override
    public LayoutInflater m1(Bundle savedInstanceState) {
        // Cloning keeps the inflater returned by super unchanged.
        LayoutInflater inflater = super.m1(savedInstanceState);
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.a.c(inflater, this)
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
