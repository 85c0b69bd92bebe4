package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public interface OnBackPressedProvider extends LifecycleOwnerRef {
   OnBackPressedDispatcher getOnBackPressedDispatcher();
}
