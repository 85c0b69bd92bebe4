package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.AccountTypeFragmentInjector;
import unnamed.ComponentHolder;
import unnamed.FragmentContextFix;
import unnamed.HiltUtils;
import unnamed.Preconditions3;

abstract class HiltAccountTypeFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {
    private ContextWrapper componentContext;
    private boolean injected = false;
    private boolean usesFallbackContext;

    HiltAccountTypeFragment() {
    }

    /**
     * The component context is created once and reused. The fallback flag is read at the same time
     * and kept afterwards.
     */
    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.a.b(super.c0(), this);
            usesFallbackContext = FragmentContextFix.isContextFixEnabled(super.c0());
        }
    }

    @Override
    protected void injectOnce() {
        // Set before injecting so that both attach callbacks together inject only once.
        if (!injected) {
            injected = true;
            ((AccountTypeFragmentInjector) ((ComponentHolder) HiltUtils.cast(this)).getComponent()).injectAccountTypeFragment(
                    (AccountTypeFragment) HiltUtils.cast(this)
            );
        }
    }

    @Override
    public void Z0(Activity activity) {
        super.Z0(activity);

        // After the first attach, attaching with a different activity fails this check.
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
        // Returns null before attach unless the fallback flag allows building the component
        // context anyway.
        if (super.c0() == null && !usesFallbackContext)
            return null;

        ensureComponent();
        return componentContext;
    }

    @Override
    public LayoutInflater m1(Bundle savedInstanceState) {
        // A clone is returned, so the inflater from super keeps its own context.
        LayoutInflater inflater = super.m1(savedInstanceState);
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.a.c(inflater, this)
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
