/*
 * Editable factory singleton. When the platform class DynamicLayout$ChangeWatcher loads, it builds
 * editables through emoji2's SpannableBuilder with that class; otherwise it falls back to the
 * default factory.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.Editable;

final class DynamicEditableFactory extends Editable.Factory {
   private static volatile Editable.Factory instance;
   private static final Object lock = new Object();
   /**
    * Set once by the private constructor and left null when the reflective lookup throws.
    */
   private static Class<?> changeWatcherClass;

   @SuppressLint({"PrivateApi"})
   private DynamicEditableFactory() {
      try {
         DynamicEditableFactory.changeWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, this.getClass().getClassLoader());
      } catch (Throwable ignored) {
      }
   }

   public static Editable.Factory getInstance() {
      // Double-checked locking: the volatile field lets later callers skip the lock once the
      // instance is published.
      if (instance == null) {
         Object ex = lock;
         synchronized(ex) {
            if (instance == null) {
               instance = new DynamicEditableFactory();
            }
         }
      }
      return instance;
   }

   @Override
   public Editable newEditable(CharSequence source) {
      return changeWatcherClass != null ? androidx.emoji2.text.SpannableBuilder.create(changeWatcherClass, source) : super.newEditable(source);
   }
}
