package net.syronix.channels;

import android.app.IntentService;

import androidx.annotation.CallSuper;

import unnamed.ComponentHolder;
import unnamed.ComponentManager;
import unnamed.HiltUtils;
import unnamed.IntentServiceComponent;

abstract class HiltIntentService extends IntentService implements ComponentHolder {

   private volatile ComponentManager componentManager;

   private final Object componentLock = new Object();

   private boolean injected = false;

   HiltIntentService(String name) {
      super(name);
   }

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
         IntentServiceComponent component = (IntentServiceComponent) generatedComponent();
         component.inject((PushMessageService) HiltUtils.getOwner(this));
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
