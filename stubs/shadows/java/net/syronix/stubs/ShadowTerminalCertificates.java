package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalCertificates;

/**
 * Stand-in for the natives of TerminalCertificates (see NativeCore).
 */
@Implements(value = TerminalCertificates.class, isInAndroidSdk = false)
public class ShadowTerminalCertificates extends ShadowTerminalNetwork {
    /**
     * The password of the certificate store.
     */
    @Implementation
    protected static String certToken() {
        return "keys-" + ShadowTerminalNative.getDeviceID();
    }
}
