/*
 * Base class for a local Android Binder object. It registers itself under the given interface
 * descriptor. onTransact either lets the framework handle system codes or checks the caller's
 * interface token and then hands the call to handleTransact, which subclasses override.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    protected BinderStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        // Codes above 0xFFFFFF, the last user transaction code, are framework codes such as ping
        // or dump. Any the superclass does not handle still reach handleTransact.
        if (code > 0xFFFFFF) {
            if (super.onTransact(code, data, reply, flags))
                return true;
        } else
            data.enforceInterface(getInterfaceDescriptor());

        return handleTransact(code, data, reply, flags);
    }

    protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        throw null;
    }
}
