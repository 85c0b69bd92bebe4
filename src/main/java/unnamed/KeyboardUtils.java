/*
 * Stateless helpers around InputMethodManager. Show and hide do nothing when the service is
 * missing. Visibility is estimated from the window's visible frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a field.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {}

    public static void showKeyboard(Context context, View field) {
        // Focus comes first because showSoftInput acts on the view that has focus.
        field.requestFocus();
        final InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (input != null)
            input.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        final InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so any view attached to the window will do. Flags 0
        // hide it unconditionally.
        if (input != null)
            input.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The keyboard takes more than a quarter of the window below the view. */
    public static boolean isKeyboardVisible(View root) {
        final Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        final int height = root.getRootView().getHeight();
        // Compares the hidden height with a quarter of the root view's height. Example: height
        // 2000 and visible bottom 1400 give 600 > 500, so true; a bottom of 1600 gives 400, so
        // false.
        return height - visible.bottom > height / 4;
    }
}
