/*
 * Hilt base for a bottom-sheet fragment. It wraps the fragment's context in a component-aware
 * context, creates its component manager lazily, and injects the fragment once on first attach.
 * getContext, layout inflation and the default view-model factory all go through Hilt wrappers.
 * onAttach(Activity) rejects a second attach to a different activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltFragmentBase2 extends BottomSheetFragment implements GeneratedComponentManager<Object> {
    /**
     * Holds the result of isFragmentGetContextFixDisabled; when true, getContext still returns the
     * wrapper after the fragment's own context is gone.
     */
    private boolean hasBaseContext;
    private ContextWrapper contextWrapper;
    private boolean injected = false;
    /**
     * Volatile so that the double-checked creation in getComponentManager publishes a fully built
     * manager to other threads.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();

    /**
     * Wraps the base context only once and keeps the first wrapper afterwards, which is why
     * onAttach(Activity) checks that the wrapper belongs to the same activity.
     */
    private void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Preconditions.checkState(this.contextWrapper == null || FragmentComponentManager.findActivity(this.contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureContextWrapper();
        this.injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ensureContextWrapper();
        this.injectIfNeeded();
    }

    @Override
    public Context getContext() {
        // Returns null only when the fragment has no context of its own and the fix flag is false.
        if (super.getContext() == null && !this.hasBaseContext) {
            return null;
        }
        this.ensureContextWrapper();
        return this.contextWrapper;
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            Object componentLock = this.componentLock;
            Object componentManager = componentLock;
            synchronized (componentManager) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    /**
     * The flag is set before injecting, so a later attach does not inject again.
     */
    protected void injectIfNeeded() {
        if (!this.injected) {
            this.injected = true;
            ((ResultCallback) this.generatedComponent()).onResult((ChatInfoSheet) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater with a component-aware context, so views inflated for this fragment
        // get the Hilt wrapper as their context.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
