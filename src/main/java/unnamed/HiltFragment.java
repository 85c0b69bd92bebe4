/*
 * A Hilt-style DialogFragment base. It wraps the fragment's context in a component context,
 * creates the FragmentComponentManager lazily, and injects the fragment once on attach. Both
 * onAttach overloads build the wrapper and then inject, so dependencies are ready before the
 * subclass uses them. getContext, the layout inflater and the ViewModel factory all go through the
 * Hilt wrapper or component.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltFragment extends androidx.fragment.app.DialogFragment implements GeneratedComponentManager<Object> {
    private ContextWrapper hiltContext;
    private boolean contextReady;
    private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Builds the wrapper only once; later calls keep it. contextReady records the fix flag, which
     * getContext reads when the base context is null.
     */
    private void attachContext() {
        if (hiltContext == null) {
            hiltContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(
                    super.getContext(),
                    this
            );
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(
                    super.getContext()
            );
        }
    }

    protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(
                this
        );
    }

    /**
     * Double-checked locking on a volatile field, so threads that race here share one manager and
     * skip the lock after it exists.
     */
    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * The flag is set before injecting, so repeated onAttach calls inject only once.
     */
    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent()).injectFragment(
                    (InjectionTarget) UnsafeCasts.unsafeCast(this)
            );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = hiltContext;
        // An existing wrapper must belong to the same activity. Otherwise checkState throws
        // IllegalStateException.
        Preconditions.checkState(
                contextWrapper == null ||
                        dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        attachContext();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext();
        injectIfNeeded();
    }

    @Override
    public Context getContext() {
        // Before attach this returns null, unless the context fix is disabled.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        attachContext();
        return hiltContext;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The clone carries the Hilt wrapper, so views inflated through it see the injected
        // context.
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this,
                super.getDefaultViewModelProviderFactory()
        );
    }
}
