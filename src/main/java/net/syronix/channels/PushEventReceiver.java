/*
 * Forwards push broadcasts to background work, but only when the intent is addressed explicitly to
 * this app's package.
 */
package net.syronix.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String receiverPackage = intent.getPackage();
        String appPackage = context.getPackageName();
        // An intent with no package set is ignored as well. From API 24 (N) the intent becomes a
        // scheduled job; below that it goes to PushMessageService.
        if (receiverPackage != null && receiverPackage.equals(appPackage)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PushJobService.schedule(
                        context,
                        intent);
            } else {
                PushMessageService.enqueue(context,
                        intent);
            }
        }
    }
}
