package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows the screens' popups at their anchors. A screen's context menu shows as the platform's own
 * menu, so none is put in its place.
 */
public class PopupHost implements PopupController {
    @Override
    public void showPopup(PopupWindow popup, View anchor, int x, int y) {
        popup.showAsDropDown(anchor, x, y);
    }

    @Override
    public boolean isPopupDismissible(PopupWindow popup) {
        return false;
    }

    @Override
    public void onPopupDismissed() {
    }
}
