package net.syronix.metatrader5.ui.common;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupWindow;

/**
 * A screen's context menu as a popup: the menu it was built into and who hears the choice. The
 * PopupController decides whether it shows, in place of the platform's menu.
 */
public class ContextMenuModel extends PopupWindow {
    private ContextMenuWrapper menu;
    private ContextMenuItemListener listener;

    public ContextMenuModel(Context context) {
        super(context);
    }

    public void setMenu(ContextMenuWrapper menu) { this.menu = menu; }

    public void setListener(ContextMenuItemListener listener) { this.listener = listener; }

    public interface ContextMenuItemListener {
        boolean onItemClick(MenuItem item);
    }
}
