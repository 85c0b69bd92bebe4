/*
 * Binder callback interface that reports either an error Bundle or a result Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface BundleCallback2 extends IInterface {
    void onError(Bundle error) throws RemoteException;

    void onResult(Bundle result) throws RemoteException;
}
