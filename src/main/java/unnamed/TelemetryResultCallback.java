/*
 * API task that sends a request through the sign-in service stub of the client it runs on, passing
 * itself wrapped in ResultCallback2 together with the client's account data. toResult wraps a
 * given status in a result that just returns it.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class TelemetryResultCallback extends TypedApiTask {
    TelemetryResultCallback(ApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final StatusResult toResult(Status status) {
        return () -> status;
    }

    @Override
    protected final void runRequest(ApiRegistry.AnyClient anyClient) throws RemoteException {
        SignInServiceClient signInServiceClient = (SignInServiceClient)anyClient;
        ((SignInServiceStub)signInServiceClient.getService()).request(new ResultCallback2(this), signInServiceClient.getAccountData());
    }
}
