package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalCertificates;

/**
 * Stand-in for the natives of TerminalCertificates (see NativeCore; the keys are AccountsCore's).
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

    // ---- keys (AccountsCore)

    /** RSA 1024 (1) or 2048 (2), as the server asks. */
    @Implementation
    protected int getKeyType() {
        return AccountsCore.keyType;
    }

    @Implementation
    protected boolean setKeys(String password, byte[] pubKey, byte[] priKey) {
        if (pubKey == null || priKey == null)
            return false;
        AccountsCore.keysPassword = password;
        AccountsCore.publicKey = pubKey;
        AccountsCore.privateKey = priKey;
        return true;
    }

    @Implementation
    protected byte[] getCurrentKey() {
        return AccountsCore.privateKey;
    }

    @Implementation
    protected void keysClose() {
        AccountsCore.publicKey = null;
        AccountsCore.privateKey = null;
    }

    @Implementation
    protected void accountHasPassword(boolean isNotEmpty) {
        AccountsCore.accountHasPassword = isNotEmpty;
    }
}
