/*
 * Reapplies bottom padding on each insets pass. The view's own top and bottom padding are captured
 * at construction and used as fixed bases. The larger of the bar and keyboard bottom insets,
 * scaled by the factor, is added to the base bottom. Left and right padding are kept as they are,
 * and the insets are passed on unchanged.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a view's content above the system bars and the keyboard: its bottom padding follows the
 * larger of the two insets, times a factor. Mode 1 marks the screen's root, 0 a view inside it.
 */
public class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    private final int barTypes;
    private final int imeTypes;
    private final int mode;
    private final float factor;
    private final int top;
    private final int bottom;

    public InsetsPaddingListener(View view, int barTypes, int imeTypes, int mode) {
        this(view, barTypes, imeTypes, mode, 1f);
    }

    public InsetsPaddingListener(View view, int barTypes, int imeTypes, int mode, float factor) {
        this.barTypes = barTypes;
        this.imeTypes = imeTypes;
        this.mode = mode;
        this.factor = factor;
        // Captured once, so repeated insets passes replace the extra padding instead of adding to
        // it.
        this.top = view.getPaddingTop();
        this.bottom = view.getPaddingBottom();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        final Insets bars = insets.getInsets(barTypes);
        final Insets ime = insets.getInsets(imeTypes);
        // Example: bars 63 px, keyboard 0 px and factor 1 give 63. With the keyboard at 900 px and
        // factor 0.5, 450 is added. The cast drops any fraction.
        final int inset = (int) (Math.max(bars.bottom, ime.bottom) * factor);
        // The top is reset to its base, so padding set on the view later is overwritten here.
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom + inset);
        // Returned unconsumed, so child views still receive the same insets.
        return insets;
    }
}
