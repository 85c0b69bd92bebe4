/*
 * Gives the fragment a Hilt component-backed context and injects it once. Each onAttach builds the
 * cached wrapper, then injectFragment passes the concrete BrokerInfoFragment to its
 * BrokerInfoListener component. getContext and the layout inflater hand out wrappers instead of
 * the raw host context. The cached wrapper and the injected flag keep later attaches from redoing
 * either step.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import unnamed.BrokerInfoListener;
import dagger.hilt.internal.Preconditions;

abstract class BrokerInfoFragmentBase extends BaseToolbarFragment {

    private ContextWrapper componentContext;
    private boolean hasHiltContext;
    private boolean injected = false;

    BrokerInfoFragmentBase() {
    }

    BrokerInfoFragmentBase(int layoutId) {
        super(layoutId);
    }

    BrokerInfoFragmentBase(boolean allowFoldable) {
        super(allowFoldable);
    }

    BrokerInfoFragmentBase(
            int layoutId,
            boolean allowFoldable
    ) {
        super(layoutId, allowFoldable);
    }

    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectFragment() {
        if (!injected) {
            // The flag is set before the component call, so repeated or overlapping onAttach calls
            // inject only once.
            injected = true;

            BrokerInfoListener component;
            // unsafeCast skips compile-time checks. If this instance is not both a
            // GeneratedComponentManager and a BrokerInfoFragment, the ClassCastException surfaces
            // here at runtime.
            component = (BrokerInfoListener) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            component.applyBrokerInfo((BrokerInfoFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Once a wrapper exists, reattaching is allowed only to the activity the wrapper was built
        // from; any other activity makes the check fail with this message.
        Preconditions.checkState(
                componentContext == null
                        || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained."
        );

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
        // After detach, super.getContext() is null. With the flag false this returns null; with it
        // true it returns the wrapper cached at attach. The flag can be true only if a wrapper was
        // already built, because it is set only inside ensureComponentContext.
        if (super.getContext() == null) {
            if (!hasHiltContext) {
                return null;
            }
        }

        ensureComponentContext();
        return componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // A fresh wrapper is built on every call, so views inflated by this fragment see its
        // component context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
