/*
 * IntentService base that injects its dependencies during onCreate, before the superclass does its
 * own setup. The component manager is built lazily under a lock, and inject asks it for the
 * component and passes this instance, cast to PushMessageService, into it.
 */
package net.syronix.channels;

import android.app.IntentService;

import androidx.annotation.CallSuper;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import unnamed.IntentServiceComponent;

abstract class HiltIntentService extends IntentService implements GeneratedComponentManager<Object> {

   private volatile ServiceComponentManager componentManager;

   private final Object componentLock = new Object();

   /**
    * Guards inject so that calls after the first do nothing.
    */
   private boolean injected = false;

   HiltIntentService(String name) {
      super(name);
   }

   protected ServiceComponentManager createComponentManager() {
      return new ServiceComponentManager(this);
   }

   public final ServiceComponentManager getComponentManager() {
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
         // Throws ClassCastException unless the service is a PushMessageService.
         component.inject((PushMessageService) UnsafeCasts.unsafeCast(this));
      }
   }

   @Override
   public final Object generatedComponent() {
      return getComponentManager().generatedComponent();
   }

   @Override
   @CallSuper
   public void onCreate() {
      // Runs before super.onCreate so that injected fields are set before any base setup.
      inject();
      super.onCreate();
   }
}
