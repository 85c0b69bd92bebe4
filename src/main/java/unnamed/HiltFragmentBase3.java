/*
 * Hilt-style base for a fragment that injects itself. On attach, it wraps the host context in a
 * component-aware ContextWrapper and then injects once through the generated component. The
 * component manager is created lazily under double-checked locking on a dedicated lock. The layout
 * inflater is cloned into a wrapped context, and the default ViewModel factory is routed through
 * Hilt's fragment factory. Attach has to come before injection, because both the wrapper and the
 * component depend on the attached context.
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

import net.syronix.channels.BaseFragment;

abstract class HiltFragmentBase3 extends BaseFragment implements GeneratedComponentManager<Object> {
   private ContextWrapper contextWrapper;
   private boolean contextReady;
   private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
   private final Object componentLock = new Object();
   private boolean injected = false;

   /**
    * The wrapper is built once, on first attach or context request. contextReady keeps the
    * FragmentGetContextFix check made on the base context at that time.
    */
   private void initContextWrapper() {
      if (this.contextWrapper == null) {
         this.contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper wrapper = this.contextWrapper;
      // Once a wrapper exists, attaching to a different activity fails, because the wrapper
      // already holds the first one.
      Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContextWrapper();
      this.injectIfNeeded();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.initContextWrapper();
      this.injectIfNeeded();
   }

   @Override
   public Context getContext() {
      // When the base context is null, such as after detach, null is returned unless the
      // fix-disabled flag was recorded as true; in that case the cached wrapper is returned.
      if (super.getContext() == null && !this.contextReady) {
         return null;
      }
      this.initContextWrapper();
      return this.contextWrapper;
   }

   public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
      // Double-checked locking: the volatile field makes the published manager visible to other
      // threads, and the second check stops two threads from each creating one.
      if (this.componentManager == null) {
         synchronized (this.componentLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }
      return this.componentManager;
   }

   protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
      return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
   }

   @Override
   public final Object generatedComponent() {
      return this.getComponentManager().generatedComponent();
   }

   protected void injectIfNeeded() {
      // The flag is set before inject runs, so a second attach, or a re-entrant one, does not
      // inject again.
      if (!this.injected) {
         this.injected = true;
         ((ChatMessageInputInjector) this.generatedComponent()).inject((ChatMessageInput) UnsafeCasts.unsafeCast(this));
      }

   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = super.onGetLayoutInflater(bundle);
      // Cloning the inflater into a wrapped context lets views inflated by this fragment reach the
      // fragment's component.
      return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }
}
