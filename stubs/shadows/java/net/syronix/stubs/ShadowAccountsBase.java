package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.AccountsBase;

/**
 * Stand-in for the natives of AccountsBase (see NativeCore).
 */
@Implements(value = AccountsBase.class, isInAndroidSdk = false)
public class ShadowAccountsBase {
    @Implementation
    protected boolean initialize(String dbPath) {
        return NativeCore.loadBase("accounts", dbPath);
    }

    @Implementation
    protected boolean accountsOTPInitialize(String dbPath) {
        return NativeCore.loadBase("otp", dbPath);
    }

    @Implementation
    protected void shutdown() {
        NativeCore.shutdownBase("accounts");
        NativeCore.shutdownBase("otp");
    }
}
