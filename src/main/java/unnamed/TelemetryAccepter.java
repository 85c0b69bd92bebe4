/*
 * A remote call that sends its stored TelemetryData through the client's TelemetryService and then
 * completes the result TaskSource with null.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryAccepter implements RemoteTaskCall {
    public final TelemetryData telemetryData;

    public TelemetryAccepter(
            TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    /**
     * client must be the TelemetryApiClient and result a TaskSource; any other type fails the
     * casts with ClassCastException.
     */
    @Override
    public final void accept(Object client, Object result) throws RemoteException {
        int i = TelemetryClient.apiVersion;
        ((TelemetryService) ((com.google.android.gms.common.internal.b) (TelemetryApiClient) client).D()).send(this.telemetryData);
        ((TaskSource) result).setResult(null);
    }
}
