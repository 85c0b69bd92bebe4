/*
 * Gives a DialogFragment subclass its own Hilt component, in the same way as the plain fragment
 * base. Attaching wraps the host context and calls inject once, which passes this fragment to the
 * component's select method; the concrete class must be a ChatActivityBase. The wrapped context,
 * the cloned layout inflater and the default view model factory all route lookups to the
 * component. The component manager is created lazily under a lock.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import unnamed.ChannelSelectListener;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Dialog fragment base that owns the Hilt component and injects its subclass on attach.
 */
abstract class HiltComponentDialogFragment extends DialogFragment implements GeneratedComponentManager<Object> {
    private ContextWrapper contextWrapper;
    private boolean hiltContext;
    private boolean injected = false;
    /**
     * Volatile so the first unlocked check in getComponentManager sees a fully published manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();

    HiltComponentDialogFragment() {

    }

    HiltComponentDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Wraps the base context once so that lookups through it reach the Hilt component.
     */
    private void initContextWrapper() {
        // Runs once; later attaches reuse the wrapper built around the first base context.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Lazily creates the component manager using double-checked locking.
     */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Rechecked under the lock so threads that raced past the first check share one
                // manager.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Injects the subclass members; runs only once.
     */
    protected void inject() {
        if (!injected) {
            // Set before the call, so a cast or injection that throws is not retried on the next
            // attach.
            injected = true;
            ((ChannelSelectListener) generatedComponent()).select((ChatActivityBase) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with the given message when the fragment is attached to a different activity than
        // the one its wrapper already holds.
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
        // Usually a no-op, because androidx's onAttach(Context) already called onAttach(Activity)
        // for an activity host.
        initContextWrapper();
        inject();
    }

    @Override
    public Context getContext() {
        // Returns null while there is no base context, unless the get-context fix is disabled;
        // then the existing wrapper is returned.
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
        // Inflated views get a context wrapped around this inflater that reaches the component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }
}
