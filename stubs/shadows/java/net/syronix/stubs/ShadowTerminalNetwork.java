package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalNetwork;

/**
 * Stand-in for the natives of TerminalNetwork (see NativeCore; the connection is AccountsCore's).
 */
@Implements(value = TerminalNetwork.class, isInAndroidSdk = false)
public class ShadowTerminalNetwork extends ShadowTerminalNative {
    @Implementation
    protected void networkInnerShutdown() {
        NativeCore.networkShutdowns++;
        AccountsCore.setStatus(0);
    }

    // ---- connection (AccountsCore)

    /** password: the one-time password, when the account asks for one. */
    @Implementation
    protected boolean networkConnect(String password) {
        return AccountsCore.connect();
    }

    @Implementation
    protected boolean networkConnect(boolean isFirstLogin) {
        return AccountsCore.connect();
    }

    @Implementation
    protected void networkDisconnect() {
        AccountsCore.setStatus(0);
    }

    @Implementation
    protected int networkConnectionStatus() {
        return AccountsCore.status;
    }

    @Implementation
    protected byte[] networkServerHash() {
        return AccountsCore.serverHash == null ? null : AccountsCore.serverHash.clone();
    }

    @Implementation
    protected String networkAccessPointName() {
        AccountsCore.Server server = AccountsCore.get(AccountsCore.serverHash);
        return server == null || AccountsCore.status < 2 || server.addresses.isEmpty() ? null : server.addresses.get(0);
    }

    @Implementation
    protected String networkAccountName() {
        net.syronix.metatrader5.types.AccountRecord record =
                AccountsCore.record(AccountsCore.stored(AccountsCore.login, AccountsCore.serverHash));
        return record == null ? null : record.name;
    }

    @Implementation
    protected String networkServerName() {
        AccountsCore.Server server = AccountsCore.get(AccountsCore.serverHash);
        return server == null ? null : server.name;
    }

    @Implementation
    protected boolean networkAccountsCurrentIsOTPAllowed() {
        return false;
    }

    @Implementation
    protected static void networkSetAvailable(boolean available) {
        AccountsCore.available = available;
    }

    /** isOTP: whether the password is to be saved. */
    @Implementation
    protected boolean networkSetAccount(long login, String password, String certificatePassword, byte[] serverHash, boolean isOTP) {
        return AccountsCore.select(login, password, certificatePassword, serverHash, isOTP);
    }

    @Implementation
    protected static String networkSrvid() {
        AccountsCore.Server server = AccountsCore.get(AccountsCore.serverHash);
        return server == null ? "" : Integer.toHexString(java.util.Arrays.hashCode(server.hash));
    }
}
