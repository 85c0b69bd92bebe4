/*
 * Binder interface that delivers the names of invalidated tables, written as a stub and proxy
 * pair. The stub receives transactions and passes the string array of code 1 to
 * onTablesInvalidated. The proxy writes the same interface token and array and sends code 1
 * without a reply parcel. asInterface returns the local object when the binder answers with this
 * interface, otherwise it wraps the binder in a proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface InvalidationCallback extends IInterface {
    abstract public void onTablesInvalidated(String[] tables) throws RemoteException;

    abstract class InvalidationCallbackStub extends Binder implements InvalidationCallback {
        public static InvalidationCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface query = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
                return (query instanceof InvalidationCallback) ? (InvalidationCallback)query : new InvalidationCallbackProxy(binder);
            }
        }

        public InvalidationCallbackStub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in the range 1 to 16777215 must carry the interface token, so it is checked
            // before any argument is read; codes outside that range skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            }

            // This code is answered by writing the descriptor string into the reply, with no token
            // check.
            if (code == 1598968902) {
                reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                return true;
            } else if (code == 1) {
                String[] arrData = data.createStringArray();
                onTablesInvalidated(arrData);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class InvalidationCallbackProxy implements InvalidationCallback {
            private IBinder remote;

            InvalidationCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onTablesInvalidated(String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    data.writeStringArray(tables);
                    // No reply parcel is passed, so nothing is read back from the remote side.
                    this.remote.transact(1, data, (Parcel)null, 1);
                } finally {
                    // Recycled in finally, so the parcel is released even when transact throws.
                    data.recycle();
                }

            }
        }
    }
}
