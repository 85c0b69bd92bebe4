/*
 * Wraps an IBinder as a client-side Binder proxy. Subclasses build a request with
 * createRequestParcel, which writes the interface token first, then pass it to
 * transactAndReadException, which sends it and rethrows any exception the remote side reported.
 * The caller gets back only the reply parcel and must recycle it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdServiceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected AdvertisingIdServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel createRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    /**
     * The request parcel is always recycled in the finally block. If a RuntimeException is thrown,
     * the reply is also recycled before the exception is rethrown, so callers only receive a reply
     * that is still live.
     */
    protected final Parcel transactAndReadException(int code, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            remote.transact(code, parcel, obtain, 0);
            obtain.readException();
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
        return obtain;
    }
}
