/*
 * Gives AccountParamsFragment its Hilt wiring. On attach it builds a fragment-scoped context
 * wrapper once and then asks the generated component to inject the fragment once. getContext and
 * onGetLayoutInflater hand out wrappers instead of the raw host context, so lookups made through
 * them reach this fragment's component. Neither the wrapper nor the injected flag is ever reset.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.AccountParamsFragmentInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

abstract class HiltAccountParamsFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {
    private ContextWrapper componentContext;
    private boolean injected = false;
    private boolean usesFallbackContext;

    HiltAccountParamsFragment() {
    }

    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Recorded alongside the wrapper; getContext reads it to decide whether to answer null
            // once the base class has no context.
            usesFallbackContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectOnce() {
        if (!injected) {
            // The flag is set before the component call, so later attaches skip injection. The
            // casts hold only when this object is an AccountParamsFragment that also implements
            // GeneratedComponentManager; otherwise the explicit cast throws ClassCastException.
            injected = true;
            ((AccountParamsFragmentInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAccountParamsFragment(
                    (AccountParamsFragment) UnsafeCasts.unsafeCast(this)
            );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws IllegalStateException when a wrapper already exists but belongs to a different
        // activity, as when one instance is attached to a recreated activity.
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
        // Same wrapper-then-inject sequence as the Activity overload, but without the
        // same-activity check.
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
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this)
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
