/*
 * Base for a client-side Binder proxy. It starts each request parcel with the interface token,
 * sends it as transaction code 1 and checks the reply for a remote exception.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InstallReferrerProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected InstallReferrerProxy(IBinder binder) {
        this.binder = binder;
        descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * The request parcel is always recycled. The caller owns the returned reply and must recycle
     * it, but a RuntimeException recycles the reply before rethrowing.
     */
    protected final Parcel transactAndRead(Parcel parcel) throws RemoteException {
        Parcel parcel2 = Parcel.obtain();
        try {
            binder.transact(1, parcel, parcel2, 0);
            parcel2.readException();
        } catch (RuntimeException e) {
            parcel2.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
        return parcel2;
    }
}
