/*
 * Callbacks for hosting popup windows. The default menu handling only asks the menu model to show
 * its items, and showDialog takes the same path.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import net.syronix.metatrader5.ui.common.ContextMenuModel;

public interface PopupController {
    void showPopup(PopupWindow popup, View anchor, int x, int y);

    boolean isPopupDismissible(PopupWindow popup);

    void onPopupDismissed();

    default void show(ContextMenuModel menu) {
        menu.showItems();
    }

    default void showDialog(ContextMenuModel menu) {
        show(menu);
    }
}
