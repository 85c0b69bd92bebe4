/*
 * Extends the terminal's ContextMenuModel and adapts a one-method Callback to its listener. A chat
 * screen thus hears which item was chosen and reports whether it handled it.
 */
package net.syronix.channels;

import android.content.Context;
import android.view.MenuItem;

import net.syronix.metatrader5.ui.common.ContextMenuModel;

import unnamed.RenderOptions;

/**
 * A chat screen's context menu as a popup (the terminal's ContextMenuModel); the callback hears the
 * chosen item.
 */
public class ContextPopupMenu extends ContextMenuModel {
    public interface Callback {
        boolean onItemSelected(MenuItem item);
    }

    public ContextPopupMenu(Context context, RenderOptions options) {
        super(context);
    }

    public void setCallback(Callback callback) {
        setListener(callback::onItemSelected);
    }
}
