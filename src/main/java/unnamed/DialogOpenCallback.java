/*
 * Callback receiving the activity, the dialog to open and a tablet-mode flag.
 */
package unnamed;

import android.app.Activity;

import net.syronix.channels.ChatDialog;

public interface DialogOpenCallback {
    void onDialogOpen(Activity activity, ChatDialog chatDialog, boolean tabletMode);
}
