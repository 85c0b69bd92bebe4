/*
 * A Handler bound to a given Looper that passes every message it gets, with its owning
 * ReceiverDispatcher, to ReceiverDispatcher.dispatchMessage.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;

final class DispatchHandler extends MessageHandlerBase {
    final ReceiverDispatcher owner;

    DispatchHandler(ReceiverDispatcher receiverDispatcher, Looper looper) {
        super(looper);
        this.owner = receiverDispatcher;
    }

    @Override
    public final void handleMessage(Message message) {
        ReceiverDispatcher.dispatchMessage(this.owner, message);
    }
}
