/*
 * Adds emoji handling to a TextView by appending an EmojiReplacingFilter to its input filters and
 * wrapping its transformation method. The public class only forwards each call to one helper
 * picked at construction. EnabledHelper does the real work on the view. DisabledHelper wraps an
 * EnabledHelper and forwards to it only while e.h() returns true; otherwise it leaves filters and
 * transformations untouched.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextViewSupport {
   private final HelperBase helper;

   public EmojiTextViewSupport(TextView textView, boolean enabledByDefault) {
      NullChecks.checkNotNull(textView, "textView cannot be null");
      // Either way an EnabledHelper is built, and its enabled flag starts true; the choice only
      // adds the e.h() gate in front of it.
      if (!enabledByDefault) {
         this.helper = new DisabledHelper(textView);
      } else {
         this.helper = new EnabledHelper(textView);
      }
   }

   public InputFilter[] filterInputs(InputFilter[] inputFilter) {
      return this.helper.filterInputs(inputFilter);
   }

   public boolean isEnabled() {
      return this.helper.isEnabled();
   }

   public void setLoaded(boolean loaded) {
      this.helper.setLoaded(loaded);
   }

   public void setEnabled(boolean enabled) {
      this.helper.setEnabled(enabled);
   }

   public TransformationMethod wrapTransformationMethod(TransformationMethod transform) {
      return this.helper.wrapTransformationMethod(transform);
   }

   /**
    * Base type for both helpers; each subclass overrides every method, and the facade calls only
    * through this type.
    */
   static class HelperBase {
      InputFilter[] filterInputs(InputFilter[] filters) {
         throw null;
      }

      public boolean isEnabled() {
         throw null;
      }

      void setLoaded(boolean loaded) {
         throw null;
      }

      void setEnabled(boolean enabled) {
         throw null;
      }

      TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
         throw null;
      }
   }

   private static class DisabledHelper extends HelperBase {
      private final EnabledHelper emojiHelper;

      DisabledHelper(TextView textView) {
         this.emojiHelper = new EnabledHelper(textView);
      }

      /**
       * True whenever e.h() returns false; every forwarding method below checks it on each call
       * rather than caching it.
       */
      private boolean isEmojiUnsupported() {
         return !androidx.emoji2.text.e.h();
      }

      @Override
      final InputFilter[] filterInputs(InputFilter[] filters) {
         return this.isEmojiUnsupported() ? filters : this.emojiHelper.filterInputs(filters);
      }

      @Override
      public final boolean isEnabled() {
         return this.emojiHelper.isEnabled();
      }

      @Override
      final void setLoaded(boolean loaded) {
         if (!this.isEmojiUnsupported()) {
            this.emojiHelper.setLoaded(loaded);
         }
      }

      @Override
      final void setEnabled(boolean enabled) {
         if (this.isEmojiUnsupported()) {
            // While gated, only the flag is recorded, so the view's filters and transformation are
            // left as they are until a later call passes the gate.
            this.emojiHelper.setEnabledNoUpdate(enabled);
         } else {
            this.emojiHelper.setEnabled(enabled);
         }
      }

      @Override
      final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
         return this.isEmojiUnsupported() ? transformationMethod : this.emojiHelper.wrapTransformationMethod(transformationMethod);
      }
   }

   private static class EnabledHelper extends HelperBase {
      private final TextView textView;
      private final EmojiReplacingFilter inputFilter;
      /**
       * Read by filterInputs and wrapTransformationMethod to decide between adding or removing the
       * emoji filter and wrapper.
       */
      private boolean enabled;

      EnabledHelper(TextView textView) {
         this.textView = textView;
         this.enabled = true;
         this.inputFilter = new EmojiReplacingFilter(textView);
      }

      /**
       * Checks by identity for this helper's own filter, so repeated calls never add it twice. For
       * example, [A, B] becomes [A, B, F], and passing [A, B, F] again returns the same array
       * unchanged.
       */
      private InputFilter[] addEmojiFilter(InputFilter[] filters) {
         int length = filters.length;

         for(int i = 0; i < length; ++i) {
            if (filters[i] == this.inputFilter) {
               return filters;
            }
         }

         InputFilter[] append = new InputFilter[filters.length + 1];
         System.arraycopy(filters, 0, append, 0, length);
         append[length] = this.inputFilter;
         return append;
      }

      /**
       * Keys are positions in the input array, so removeEmojiFilters can skip those exact slots
       * while copying.
       */
      private SparseArray<InputFilter> findEmojiFilters(InputFilter[] filters) {
         SparseArray<InputFilter> emojiFilters = new SparseArray<>(1);

         for(int i = 0; i < filters.length; ++i) {
            InputFilter filter = filters[i];
            if (filter instanceof EmojiReplacingFilter) {
               emojiFilters.put(i, filter);
            }
         }

         return emojiFilters;
      }

      /**
       * Drops every EmojiReplacingFilter, including ones owned by other helpers. For example, [A,
       * F, B] gives positions {1}, a new array of length 3 - 1 = 2, and the result [A, B]. With no
       * matches, the original array is returned rather than a copy.
       */
      private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
         SparseArray<InputFilter> emojiFilters = findEmojiFilters(filters);
         if (emojiFilters.size() == 0) {
            return filters;
         }

         InputFilter[] newFilters = new InputFilter[filters.length - emojiFilters.size()];
         int fill = 0;

         for(int i = 0; i < filters.length; ++i) {
            if (emojiFilters.indexOfKey(i) < 0) {
               newFilters[fill] = filters[i];
               ++fill;
            }
         }

         return newFilters;
      }

      private TransformationMethod unwrapMethod(TransformationMethod transformationMethod) {
         if (transformationMethod instanceof EmojiTransformationWrapper) {
            return ((EmojiTransformationWrapper)transformationMethod).getOriginal();
         }

         return transformationMethod;
      }

      /**
       * Reads the view's current filters and writes back the result of filterInputs, so the filter
       * follows the enabled flag.
       */
      private void applyFilters() {
         InputFilter[] origFilters = this.textView.getFilters();
         this.textView.setFilters(this.filterInputs(origFilters));
      }

      private TransformationMethod wrapMethod(TransformationMethod transformationMethod) {
         // An already-wrapped method is returned as is, which avoids nesting one wrapper inside
         // another.
         if (transformationMethod instanceof EmojiTransformationWrapper) {
            return transformationMethod;
         }
         // Password transformations are never wrapped.
         if (transformationMethod instanceof PasswordTransformationMethod) {
            return transformationMethod;
         }

         return new EmojiTransformationWrapper(transformationMethod);
      }

      @Override
      final InputFilter[] filterInputs(InputFilter[] filters) {
         return !this.enabled ? this.removeEmojiFilters(filters) : this.addEmojiFilter(filters);
      }

      @Override
      public final boolean isEnabled() {
         return this.enabled;
      }

      @Override
      final void setLoaded(boolean loaded) {
         // Only a true value re-applies the transformation; false does nothing.
         if (loaded) {
            this.updateTransformationMethod();
         }
      }

      @Override
      final void setEnabled(boolean enabled) {
         // The flag is set first, because both updateTransformationMethod and applyFilters read it
         // to choose between wrapping and unwrapping.
         this.enabled = enabled;
         this.updateTransformationMethod();
         this.applyFilters();
      }

      @Override
      final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
         return this.enabled ? this.wrapMethod(transformationMethod) : this.unwrapMethod(transformationMethod);
      }

      void setEnabledNoUpdate(boolean enabled) {
         this.enabled = enabled;
      }

      void updateTransformationMethod() {
         // Re-reads the view's current method, so calling this more than once leaves exactly one
         // wrapper or none.
         TransformationMethod transformationMethod = wrapTransformationMethod(this.textView.getTransformationMethod());
         this.textView.setTransformationMethod(transformationMethod);
      }
   }
}
