/*
 * Pads a view by the window insets of the combined inset types and then consumes them. It is also
 * an insets-animation callback, and its progress step passes the insets through unchanged.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

/**
 * Keeps the root view clear of the system bars and the keyboard when the window draws behind them:
 * pads it by the insets of both types, also while the keyboard slides in or out.
 */
public class WindowInsetsListener extends WindowInsetsAnimationCompat.Callback implements OnApplyWindowInsetsListener {
    private final int types;

    public WindowInsetsListener(int persistentTypes, int deferredTypes) {
        // CONTINUE_ON_SUBTREE lets the animation callbacks also reach the child views.
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        // Both groups are merged into one type mask, so getInsets returns, for each side, the
        // largest inset among those types.
        this.types = persistentTypes | deferredTypes;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets padding = insets.getInsets(types);
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        // Returning CONSUMED stops views further down from applying the same insets again on top
        // of this padding.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> animations) {
        return insets;
    }
}
