/*
 * An AIDL-style interface with one call that sends a Bundle and gets a Bundle back.
 * Stub.asInterface turns a binder into the interface and falls back to a Proxy that makes the call
 * over transactAndRead.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends BinderStub2 implements InstallReferrerService {
        /**
         * A null binder gives null. A binder whose local interface already implements this type is
         * returned directly, with no proxy.
         */
        public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(
                    "com.google.android.finsky.externalreferrer.IGetInstallReferrerService"
            );
            if (queryLocalInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        public static class Proxy extends InstallReferrerProxy implements InstallReferrerService {
            Proxy(IBinder iBinder) {
                super(iBinder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel newRequestParcel = newRequestParcel();
                ParcelUtils.writeBundle(newRequestParcel, bundle);
                Parcel transactAndRead = transactAndRead(newRequestParcel);
                Bundle bundle2 = ParcelUtils.readParcelable(transactAndRead, Bundle.CREATOR);
                transactAndRead.recycle();
                return bundle2;
            }
        }
    }
}
