/*
 * Request that carries no result value: a reply succeeds only when its bundle holds ack set to
 * true.
 */
package unnamed;

import android.os.Bundle;

final class OneWayRequest extends BaseRequest<Void> {
    OneWayRequest(final int code, final int priority, final Bundle params) {
        super(code, 2, params);
    }

    @Override
    final void handleResult(final Bundle result) {
        // A missing ack reads as false, so a reply without it fails with code 4 and a null cause.
        if (result.getBoolean("ack", false))
            complete(null);
        else
            fail(new RequestException(4, "Invalid response to one way request", null));
    }

    @Override
    final boolean isOneWay() { return true; }
}
