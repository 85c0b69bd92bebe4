/*
 * Gives a Fragment subclass its own Hilt fragment component and member injection. On attach, both
 * onAttach overrides build a context wrapper around the host context and then call inject, which
 * has the component inject the concrete BaseMenuFragment; the injected flag limits that to one run
 * per instance. getContext and onGetLayoutInflater hand out wrapped contexts so lookups made
 * through them reach the component, and the default view model factory is wrapped in the same way.
 * The component manager behind generatedComponent is created lazily, once per instance.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import unnamed.FragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Fragment base that owns the Hilt component and injects its subclass on attach.
 */
abstract class BaseHiltFragment extends Fragment implements GeneratedComponentManager<Object> {

    /**
     * Built lazily by initContextWrapper from the base context the fragment was first attached to;
     * after that it is never replaced.
     */
    private ContextWrapper contextWrapper;
    /**
     * Set together with the wrapper; when true, getContext keeps returning the wrapper even once
     * the base context is gone.
     */
    private boolean hiltContext;
    private boolean injected;
    /**
     * Volatile so the unlocked first check in getComponentManager sees a manager that another
     * thread has fully published.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Used only as the monitor for creating the component manager.
     */
    private final Object componentLock;

    BaseHiltFragment() {
        injected = false;
        componentLock = new Object();
    }

    BaseHiltFragment(int contentLayoutId) {
        super(contentLayoutId);
        injected = false;
        componentLock = new Object();
    }

    /**
     * Wraps the base context once so that lookups through it reach the Hilt component.
     */
    private void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Injects the subclass members; runs only once.
     */
    protected void inject() {
        // The flag is set before injecting, so if a cast or the injection throws, a later attach
        // does not retry. The concrete class must be a BaseMenuFragment, or the cast fails at
        // attach.
        if (!injected) {
            injected = true;
            ((FragmentComponent) generatedComponent()).injectBaseMenuFragment((BaseMenuFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when the fragment is attached again to a different activity than the one its
        // wrapper was built for. The wrapper and the members injected once both stay tied to that
        // first activity.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // androidx's onAttach(Context) calls onAttach(Activity) when the host is an activity, so
        // by this point both calls usually do nothing. They do the work for hosts that are not
        // activities.
        initContextWrapper();
        inject();
    }

    @Override
    public Context getContext() {
        // Before the first attach, or after detach, there is no base context and this returns
        // null. The one exception is when the get-context fix is disabled: then the wrapper
        // already built is returned anyway.
        if (super.getContext() == null && !hiltContext) {
            return null;
        } else {
            initContextWrapper();
            return contextWrapper;
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater onto a Hilt wrapper so that views inflated for this fragment get a
        // context that reaches its component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Lazily creates the component manager using double-checked locking.
     */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // The second check inside the lock makes threads that race past the first check
                // share one manager rather than each creating one.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Overridable hook; getComponentManager calls it at most once per instance.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }
}
