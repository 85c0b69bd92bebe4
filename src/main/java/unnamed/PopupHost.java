/*
 * Shows a PopupWindow as a drop-down under its anchor at an offset. The listener-side methods
 * forward to the controller-side ones, and no popup is reported as dismissible.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows the screens' popups at their anchors. A screen's context menu shows as the platform's own
 * menu, so none is put in its place.
 */
public class PopupHost implements PopupController, PopupListener {
    @Override
    public void showPopup(PopupWindow popup, View anchor, int x, int y) {
        popup.showAsDropDown(anchor, x, y);
    }

    @Override
    public boolean isPopupDismissible(PopupWindow popup) {
        // Returns false for every popup, whatever its state.
        return false;
    }

    @Override
    public void onPopupDismissed() {
    }

    // The chat screens' names for the same work.

    @Override
    public void onPopupShown(PopupWindow popup, View anchor, int x, int y) {
        showPopup(popup, anchor, x, y);
    }

    @Override
    public boolean onPopupDismissRequested(PopupWindow popup) {
        return isPopupDismissible(popup);
    }

    @Override
    public void onPopupAnchored(PopupWindow popup, View anchor) {
        // Anchoring alone shows the popup directly at the anchor with a zero offset.
        showPopup(popup, anchor, 0, 0);
    }
}
