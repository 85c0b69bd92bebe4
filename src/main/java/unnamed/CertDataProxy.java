/*
 * Client-side binder proxy for the ICertData interface: each call builds a request parcel, sends a
 * numbered transaction, reads one value from the reply, and then recycles the reply parcel.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CertDataProxy extends RemoteProxyBase implements CertDataService {
    CertDataProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final int getCertVersion() throws RemoteException {
        // Transaction code 2 asks for the version, read back as a single int.
        Parcel parcel = transactAndReadReply(2, obtainRequest());
        int value = parcel.readInt();
        parcel.recycle();
        return value;
    }

    @Override
    public final to0 getCertificate() throws RemoteException {
        // Transaction code 1 asks for the certificate, returned in the reply as a strong binder.
        Parcel parcel = transactAndReadReply(1, obtainRequest());
        to0 wrapper = to0.a.i(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }
}
