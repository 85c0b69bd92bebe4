package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import unnamed.ChatFragmentComponent;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

/**
 * Fragment base that wraps its context for Hilt and injects its subclass on attach.
 */
abstract class BaseHiltChildFragment extends SelectableListFragment {
    private ContextWrapper contextWrapper2;
    private boolean hiltContext2;
    private boolean injected2 = false;

    BaseHiltChildFragment() {

    }

    BaseHiltChildFragment(boolean shouldInject) {
        super(shouldInject);
    }

    BaseHiltChildFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Wraps the base context once so that lookups through it reach the Hilt component.
     */
    private void initContextWrapper() {
        if (contextWrapper2 == null) {
            // Built once over the first base context; later attaches reuse this wrapper.
            contextWrapper2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hiltContext2 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Injects the subclass members; runs only once.
     */
    @Override
    protected void inject() {
        // Guards against repeat calls from either attach path; the flag is set first, so a failed
        // injection is not retried. The casts require the concrete class to be both a
        // GeneratedComponentManager and a BaseChatFragment, or attach throws.
        if (!injected2) {
            injected2 = true;
            ((ChatFragmentComponent) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectBaseChatFragment((BaseChatFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to a different activity than the one the wrapper holds fails here.
        Preconditions.checkState(
                contextWrapper2 == null
                        || FragmentComponentManager.findActivity(contextWrapper2) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        inject();
    }

    @Override
    public Context getContext() {
        // After detach this returns null unless the context fix was enabled when the wrapper was
        // built.
        if (super.getContext() == null && !hiltContext2) {
            return null;
        } else {
            initContextWrapper();
            return contextWrapper2;
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views get the wrapper context, so they can reach the component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
