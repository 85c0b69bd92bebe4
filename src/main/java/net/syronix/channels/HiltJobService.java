package net.syronix.channels;

import android.app.job.JobService;

import androidx.annotation.CallSuper;

import unnamed.ComponentHolder;
import unnamed.ComponentManager;
import unnamed.HiltUtils;
import unnamed.JobServiceComponent;

abstract class HiltJobService extends JobService implements ComponentHolder {
   private volatile ComponentManager componentManager;
   private final Object componentLock = new Object();
   private boolean injected = false;

   protected ComponentManager createComponentManager() {
      return new ComponentManager(this);
   }

   public final ComponentManager getComponentManager() {
      if (componentManager == null) {
         synchronized (componentLock) {
            if (componentManager == null) {
               componentManager = createComponentManager();
            }
         }
      }
      return componentManager;
   }

   protected void inject() {
      if (!injected) {
         injected = true;
         JobServiceComponent component = (JobServiceComponent) generatedComponent();
         component.inject((PushJobService) HiltUtils.getOwner(this));
      }
   }

   @Override
   public final Object generatedComponent() {
      return getComponentManager().generatedComponent();
   }

   @Override
   @CallSuper
   public void onCreate() {
      inject();
      super.onCreate();
   }
}
