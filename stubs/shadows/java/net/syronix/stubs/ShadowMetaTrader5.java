package net.syronix.stubs;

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
    @Implementation
    protected static void loadLibrary() {
        NativeCore.loadLibrary();
    }
}
