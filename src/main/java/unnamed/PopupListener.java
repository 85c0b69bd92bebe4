/*
 * Callbacks for a PopupWindow being shown at an anchor and position, asked to dismiss, and
 * anchored.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public interface PopupListener {
    public void onPopupShown(PopupWindow popupWindow, View anchor, int x, int y);
    public boolean onPopupDismissRequested(PopupWindow popupWindow);
    public void onPopupAnchored(PopupWindow popupWindow, View anchor);
}
