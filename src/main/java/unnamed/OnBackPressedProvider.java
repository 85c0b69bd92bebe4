/*
 * A lifecycle owner that also gives access to its back-press dispatcher.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public interface OnBackPressedProvider extends androidx.lifecycle.LifecycleOwner {
   OnBackPressedDispatcher getOnBackPressedDispatcher();
}
