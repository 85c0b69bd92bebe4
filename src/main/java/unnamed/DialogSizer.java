/*
 * Sets a dialog window's layout to fractions of the display's pixel size, and does nothing when
 * the dialog or its window is null.
 */
package unnamed;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Sizes a dialog's window as parts of the screen's width and height.
 */
public class DialogSizer {
    public void applySize(Dialog dialog, double widthRatio, double heightRatio) {
        final Window window = dialog == null ? null : dialog.getWindow();
        if (window == null)
            return;
        final DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
        // The casts truncate rather than round: a 1080-pixel width at ratio 0.333 gives 359 (from
        // 359.64).
        window.setLayout((int) (metrics.widthPixels * widthRatio), (int) (metrics.heightPixels * heightRatio));
    }
}
