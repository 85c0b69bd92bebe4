package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.AccountParamsFragmentInjector;
import unnamed.ComponentHolder;
import unnamed.FragmentContextFix;
import unnamed.HiltUtils;
import unnamed.Preconditions3;

abstract class HiltAccountParamsFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {
    private ContextWrapper componentContext;
    private boolean injected = false;
    private boolean usesFallbackContext;

    HiltAccountParamsFragment() {
    }

    /**
     * The component context is built once and reused. The fallback flag is read at the same moment
     * and never refreshed.
     */
    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.a.b(super.c0(), this);
            usesFallbackContext = FragmentContextFix.isContextFixEnabled(super.c0());
        }
    }

    @Override
    protected void injectOnce() {
        // The flag is set before injecting, so repeated attach callbacks inject only once.
        if (!injected) {
            injected = true;
            ((AccountParamsFragmentInjector) ((ComponentHolder) HiltUtils.cast(this)).getComponent()).injectAccountParamsFragment(
                    (AccountParamsFragment) HiltUtils.cast(this)
            );
        }
    }

    @Override
    public void Z0(Activity activity) {
        super.Z0(activity);

        // Once a component context exists, a repeated attach must resolve to the same activity, or
        // the check fails.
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
        // Returns null while unattached unless the fallback flag was set. Otherwise the component
        // context is built on demand.
        if (super.c0() == null && !usesFallbackContext)
            return null;

        ensureComponent();
        return componentContext;
    }

    @Override
    public LayoutInflater m1(Bundle savedInstanceState) {
        // The inflater is cloned, so the inflater from super is left unchanged.
        LayoutInflater inflater = super.m1(savedInstanceState);
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.a.c(inflater, this)
        );
    }

    HiltAccountParamsFragment(boolean flag) {
        super(flag);
    }

    HiltAccountParamsFragment(int value) {
        super(value);
    }

    HiltAccountParamsFragment(int value, boolean flag) {
        super(value, flag);
    }
}
