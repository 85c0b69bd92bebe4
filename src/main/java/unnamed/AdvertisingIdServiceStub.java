/*
 * Converts a binder into an AdvertisingIdInterface. A null binder yields null, and a local object
 * that already implements the interface is returned directly. Any other binder is wrapped in an
 * AdvertisingIdProxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BinderBase implements AdvertisingIdInterface {

    public static AdvertisingIdInterface asInterface(IBinder iBinderObj) {
        if (iBinderObj == null)
            return null;
        IInterface iInterface = iBinderObj.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (iInterface instanceof AdvertisingIdInterface) {
            return (AdvertisingIdInterface) iInterface;
        } else {
            return new AdvertisingIdProxy(iBinderObj);
        }
    }

}
