/*
 * A BroadcastReceiver that passes each received context and intent to the BroadcastHandler given
 * at construction.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReceiverForwarder extends BroadcastReceiver {
    final BroadcastHandler delegate;

    ReceiverForwarder(BroadcastHandler successCallback) {
        this.delegate = successCallback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        delegate.handleBroadcast(context, intent);
    }
}
