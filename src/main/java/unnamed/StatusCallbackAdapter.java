/*
 * A callback stub that passes each Status it receives straight to setStatus on the
 * StatusTaskHolder given at construction.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class StatusCallbackAdapter extends SignInCallbacksStub {
    final StatusTaskHolder owner;

    StatusCallbackAdapter(StatusTaskHolder statusTaskHolder) {
        this.owner = statusTaskHolder;
    }

    @Override
    public final void onStatus(Status status) throws RemoteException {
        this.owner.setStatus(status);
    }
}
