package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

abstract class HiltFragmentBase3 extends BaseFragment implements ComponentHolder {
   private ContextWrapper contextWrapper;
   private boolean contextReady;
   private volatile dagger.hilt.android.internal.managers.a componentManager;
   private final Object componentLock = new Object();
   private boolean injected = false;

   /**
    * The wrapper is built once, on first attach or context request. contextReady keeps the
    * FragmentContextFix check made on the base context at that time.
    */
   private void initContextWrapper() {
      if (this.contextWrapper == null) {
         this.contextWrapper = dagger.hilt.android.internal.managers.a.b(super.c0(), this);
         this.contextReady = FragmentContextFix.isDisabled(super.c0());
      }

   }

   @Override
   public void Z0(Activity activity) {
      super.Z0(activity);
      ContextWrapper wrapper = this.contextWrapper;
      // A fragment reattached to a different activity would keep a wrapper around the old one, so
      // this fails fast.
      Preconditions3.checkState(wrapper == null || dagger.hilt.android.internal.managers.a.d(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContextWrapper();
      // Both attach paths inject, and the injected flag turns the second call into a no-op.
      this.injectIfNeeded();
   }

   @Override
   public void a1(Context context) {
      super.a1(context);
      this.initContextWrapper();
      this.injectIfNeeded();
   }

   @Override
   public Context c0() {
      // Before attach there is no base context, so this returns null instead of wrapping null,
      // unless contextReady was set earlier.
      if (super.c0() == null && !this.contextReady) {
         return null;
      }
      this.initContextWrapper();
      return this.contextWrapper;
   }

   public final dagger.hilt.android.internal.managers.a getComponentManager() {
      // Double-checked locking. The volatile field makes the created manager visible to other
      // threads.
      if (this.componentManager == null) {
         synchronized (this.componentLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }
      return this.componentManager;
   }

   protected dagger.hilt.android.internal.managers.a createComponentManager() {
      return new dagger.hilt.android.internal.managers.a(this);
   }

   @Override
   public final Object i() {
      return this.getComponentManager().i();
   }

   protected void injectIfNeeded() {
      if (!this.injected) {
         // The flag is set before injecting, so a reentrant call does not inject twice.
         this.injected = true;
         ((ChatMessageInputInjector) this.i()).inject((ChatMessageInput) HiltUtils.cast(this));
      }

   }

   @Override
   public LayoutInflater m1(Bundle bundle) {
      LayoutInflater inflater = super.m1(bundle);
      // Views are inflated with a clone bound to a new context rather than with the parent's
      // inflater.
      return inflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(inflater, this));
   }

   @Override
   public androidx.lifecycle.s.b o() {
      return ViewModelFactories.getFactory(this, super.o());
   }
}
