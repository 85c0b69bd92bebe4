/*
 * Fragment base that creates its dependency component lazily and injects the instance once, on
 * first attach. onAttach builds a context wrapper tied to this fragment, then calls inject, which
 * gets the component through getComponentManager and binds the fragment to it. getContext and the
 * layout inflater both hand out component-aware wrappers, so views and lookups made from this
 * fragment resolve through the component. The component manager is created at most once, guarded
 * by a lock.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import unnamed.PopularChannelsListener;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

abstract class HiltBaseFragment extends Fragment implements GeneratedComponentManager<Object> {
   private volatile FragmentComponentManager componentManager;

   // Context references.
   private ContextWrapper componentContext;
   /**
    * Copies the disabled flag of FragmentGetContextFix; when it is true, getContext keeps
    * returning the wrapper even after the base context is gone.
    */
   private boolean contextInjected;

   private final Object componentLock = new Object();
   /**
    * Makes inject idempotent, since both onAttach overloads call it and a fragment can be attached
    * more than once.
    */
   private boolean injected = false;

   private void ensureContext() {
      // The wrapper is built once from the first base context and reused afterwards.
      if (componentContext == null) {
         componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }
   }

   protected void inject() {
      if (!injected) {
         injected = true;
         PopularChannelsListener component = (PopularChannelsListener)generatedComponent();
         // The explicit cast throws ClassCastException unless this instance is a
         // PopularChannelsFragment.
         component.bindFragment((PopularChannelsFragment)UnsafeCasts.unsafeCast(this));
      }
   }

   @CallSuper
   @Override
   public void onAttach(@NonNull Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentContext = this.componentContext;
      // Rejects re-attachment to a different activity, because the cached wrapper and the injected
      // fields belong to the first one.
      Preconditions.checkState(
         componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
         "onAttach called multiple times with different Context! Hilt Fragments should not"
            + " be retained.");
      ensureContext();
      inject();
   }

   @CallSuper
   @Override
   public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      ensureContext();
      inject();
   }

   @Override
   public Context getContext() {
      // Returns null while detached, unless the fix flag keeps the cached wrapper available.
      if (super.getContext() == null && !contextInjected) {
         return null;
      }
      ensureContext();
      return componentContext;
   }

   @Override
   public final Object generatedComponent() {
      return getComponentManager().generatedComponent();
   }

   @NonNull
   @Override
   public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
      LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
      // Cloning with the wrapper gives views inflated for this fragment the component-aware
      // context.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @NonNull
   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   protected FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   public final FragmentComponentManager getComponentManager() {
      // Double-checked locking: the volatile field lets later calls skip the lock once the manager
      // exists.
      if (componentManager == null) {
         synchronized (componentLock) {
            if (componentManager == null) {
               componentManager = createComponentManager();
            }
         }
      }
      return componentManager;
   }
}
