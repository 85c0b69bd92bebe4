/*
 * Handles a tap on the push ID row: it reads the stored ID, copies it to the clipboard and
 * confirms with a short toast.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5np.R;

/**
 * The push ID row of the settings: a tap copies the ID, for the user to enter where messages are
 * sent from.
 */
public class PushNotificationHelper {
    public void onPushIdClick(Context context) {
        final String id = AccountsBase.getGcmUid();
        // With no context or no ID there is nothing to copy, so the tap does nothing.
        if (context == null || TextUtils.isEmpty(id))
            return;
        PeriodFormatter.copyToClipboard(context, id);
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }
}
