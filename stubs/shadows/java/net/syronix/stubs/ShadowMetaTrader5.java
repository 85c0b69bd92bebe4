package net.syronix.stubs;

import java.security.Provider;
import java.security.Security;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import net.syronix.metatrader5.MetaTrader5;

/**
 * Stand-in for loading the terminal's native library: the load succeeds under the host unless a
 * test sets NativeCore.loadError.
 */
@Implements(value = MetaTrader5.class, isInAndroidSdk = false)
public class ShadowMetaTrader5 extends ShadowApplication {
    // The host's key stores are Android's: its PKCS12 is BouncyCastle's (which protects every entry
    // with the file's password), so the BC provider the host adds last goes first for each app.
    public ShadowMetaTrader5() {
        Provider bc = Security.getProvider("BC");
        Security.removeProvider("BC");
        Security.insertProviderAt(bc, 1);
    }

    @Implementation
    protected static void loadLibrary() {
        NativeCore.loadLibrary();
    }
}
