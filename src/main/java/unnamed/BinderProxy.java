/*
 * Base for client-side binder proxies. A subclass gets a request parcel that already carries the
 * interface token from obtainTokenParcel, writes its arguments, and passes the parcel with a
 * transaction code to one of three send helpers. Every helper recycles the request parcel, so
 * callers must not touch it afterward.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected BinderProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return remote;
  }

  protected final Parcel obtainTokenParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  /**
   * The caller owns the returned reply and must recycle it. The reply is recycled here only when a
   * RuntimeException escapes.
   */
  protected final Parcel transactAndReadException(int action, Parcel request) throws RemoteException {
    Parcel reply = Parcel.obtain();

    try {
      remote.transact(action, request, reply, 0);
      reply.readException();
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      request.recycle();
    }
    return reply;
  }

  protected final void transact(int action, Parcel request) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(action, request, reply, 0);
      reply.readException();
    } finally {
      request.recycle();
      reply.recycle();
    }
  }

  protected final void transactOneWay(int action, Parcel request) throws RemoteException {
    try {
      // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait and no reply is read.
      remote.transact(action, request, null, 1);
    } finally {
      request.recycle();
    }
  }
}
