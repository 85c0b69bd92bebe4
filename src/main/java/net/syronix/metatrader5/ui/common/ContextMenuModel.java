/*
 * Holds what a popup context menu needs and can show a plain item list as a dialog. A caller sets
 * the title, and the items with their click listener, then calls showItems. showItems builds an
 * AppCompat AlertDialog from the stored context each time. setMenu and setListener store the
 * wrapped menu and the item listener.
 */
package net.syronix.metatrader5.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

/**
 * A screen's context menu as a popup: the menu it was built into and who hears the choice. The
 * PopupController decides whether it shows, in place of the platform's menu.
 */
public class ContextMenuModel extends PopupWindow {
    private ContextMenuWrapper menu;
    private ContextMenuItemListener listener;
    private final Context context;
    private CharSequence title;
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemsListener;

    public ContextMenuModel(Context context) {
        super(context);
        this.context = context;
    }

    /** A menu of plain items (a list's long press): its title, the items and who hears the pick. */
    public void setTitle(CharSequence title) { this.title = title; }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemsListener = listener;
    }

    /** Shows the plain items as a list dialog. */
    public void showItems() {
        // Each call builds and shows a new dialog from the current title, items and listener. The
        // listener receives the tapped item's index as its which argument.
        new AlertDialog.Builder(context).setTitle(title).setItems(items, itemsListener).show();
    }

    public void setMenu(ContextMenuWrapper menu) { this.menu = menu; }

    public void setListener(ContextMenuItemListener listener) { this.listener = listener; }

    public interface ContextMenuItemListener {
        boolean onItemClick(MenuItem item);
    }
}
