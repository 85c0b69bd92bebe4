/*
 * Renames ContextMenuModel's setters. setHeaderTitle and setListItems store the title and the
 * items through setTitle and setItems, and the inherited showItems then displays them as a list
 * dialog.
 */
package net.syronix.metatrader5.ui.common;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A list of plain items under a title: the ContextMenuModel under the names the trade screen
 * calls it by.
 */
public class ItemsDialog extends ContextMenuModel {
    public ItemsDialog(Context context) {
        super(context);
    }

    public void setHeaderTitle(CharSequence title) {
        setTitle(title);
    }

    public void setListItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        setItems(items, listener);
    }
}
