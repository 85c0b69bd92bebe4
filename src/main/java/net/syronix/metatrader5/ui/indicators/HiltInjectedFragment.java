/*
 * Base fragment that wraps the host context in a Hilt fragment component context and injects the
 * fragment when it attaches. Both onAttach overloads build the wrapper lazily through
 * ensureComponentContext and then call injectFragment, whose flag stops a second injection if both
 * overloads run. getContext and onGetLayoutInflater hand out that wrapper, so callers and inflated
 * views see the component context rather than the raw host context.
 */
package net.syronix.metatrader5.ui.indicators;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import unnamed.FragmentInjectorComponent;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

/**
 * Base class that sets up the Hilt component context and injects IndicatorParamsFragment.
 */
abstract class HiltInjectedFragment extends BaseToolbarFragment {

    /**
     * Wrapper built once on first attach and reused afterwards; onAttach(Activity) compares its
     * activity with the newly attached one.
     */
    @Nullable
    private ContextWrapper componentContext;
    /**
     * Read from the host context when the wrapper is built; getContext uses it to decide whether a
     * detached fragment still returns the wrapper.
     */
    private boolean usesHiltContext;

    private boolean injected = false;

    /**
     * Lazily builds the wrapper from the current host context, so the first attach decides both
     * the wrapper and the flag and later calls keep them.
     */
    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            usesHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectFragment() {
        if (!injected) {
            // The flag is set before injecting, so a repeated attach or a second onAttach overload
            // never injects the fields twice.
            injected = true;
            // The component comes from casting this fragment to GeneratedComponentManager, and
            // inject receives it as an IndicatorParamsFragment, so the cast assumes every instance
            // is that subclass.
            FragmentInjectorComponent component = (FragmentInjectorComponent) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            component.inject((IndicatorParamsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A wrapper left from an earlier attach must belong to the same activity; attaching to a
        // different activity fails this check instead of reusing a stale wrapper.
        Preconditions.checkState(
                componentContext == null
                        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureComponentContext();
        injectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectFragment();
    }

    @Nullable
    @Override
    public Context getContext() {
        // Once detached, super.getContext() is null, and unless the flag is set null is returned
        // rather than the old wrapper.
        if (super.getContext() == null && !usesHiltContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned around a component wrapper so views inflated for this fragment
        // get that wrapper as their context.
        return layoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    HiltInjectedFragment() {
        super();
    }

    HiltInjectedFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    HiltInjectedFragment(int contentLayoutId, boolean hasOptionsMenu) {
        super(contentLayoutId, hasOptionsMenu);
    }

    HiltInjectedFragment(boolean hasOptionsMenu) {
        super(hasOptionsMenu);
    }
}
