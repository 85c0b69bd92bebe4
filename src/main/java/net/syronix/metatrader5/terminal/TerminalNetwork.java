/*
 * Connects the native terminal to a trading account and server, and pushes account and server
 * details into analytics. networkConnect(login, hash, ...) runs two phases: initializeBases looks
 * up or creates the account and selects it in the terminal, then initialNetworkConnect opens the
 * connection. networkShutdown closes the connection and the bases and resets the local state. One
 * ReentrantLock serializes those three steps over the shared fields _mIsShutdown and
 * _mCurrentAccount. Subclasses plug in through three hooks: prepareConnection, restoreBases and
 * shutdownBases.
 */
package net.syronix.metatrader5.terminal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.tools.Journal;
import net.syronix.tools.Keep;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.AnalyticsTracker;
import unnamed.ConnectivityMonitor;
import unnamed.ConnectionPreparer;
import unnamed.ReferralApi;

public abstract class TerminalNetwork extends TerminalNative {

    /**
     * Connection stages as plain ints, ordered from 0 (disconnected) to 4 (synchronized).
     */
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_AUTHORIZED = 3;
    public static final int STATUS_SYNCHRONIZED = 4;

    /**
     * Held by initialNetworkConnect, initializeBases and networkShutdown, so selecting an account,
     * connecting and shutting down never interleave.
     */
    private ReentrantLock _mLock = new ReentrantLock();
    /**
     * Starts true so the first initialNetworkConnect pushes network availability to the terminal.
     * networkShutdown sets it back to true, so the push happens again after each shutdown.
     */
    private boolean _mIsShutdown = true;
    /**
     * Login of the selected account, or 0 when none is selected. initializeBases sets it and
     * networkShutdown clears it.
     */
    private long _mCurrentAccount = 0;

    // network connection
    public native final boolean networkConnect(String password);
    public native final boolean networkConnect(boolean isFirstLogin);
    public native final void networkDisconnect();
    public native final int networkConnectionStatus();
    public native final byte[] networkServerHash();

    // network index/label operations
    public native final String networkAccessPointName();
    public native final String networkAccountName();
    public native final String networkServerName();
    public native final boolean networkAccountsCurrentIsOTPAllowed();
    public native String networkLinkId();

    // Hooks for subclasses
    protected boolean restoreBases(AccountRecord account) {
        return true;
    }
    protected void shutdownBases() {}
    protected boolean prepareConnection() {
        return true;
    }

    // Analytics
    public static void fillAccountInfo(String login, String server) {
        if (!TextUtils.isEmpty(login)) {
            Finteza.setAccountIdValue(login);
        }
        if (!TextUtils.isEmpty(server)) {
            Finteza.setDeviceId(server);
            server =  Uri.encode(server);
            Finteza.setExtraParam("server", server);
            Finteza.setUserId(server);
            AnalyticsTracker.setParameter("server", server);
        }
    }

    // Network type
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_2G = 1;
    public static final int NETWORK_TYPE_3G = 2;
    public static final int NETWORK_TYPE_4G = 3;
    public static final int NETWORK_TYPE_WIFI = 4;
    public static final int NETWORK_TYPE_5G = 5;

    /**
     * Returns one of the NETWORK_TYPE_* codes, and 0 when the context, the ConnectivityManager or
     * the TelephonyManager is missing. On API 23 and up it reads the active network: no connection
     * gives 0, Wi-Fi gives 4, and otherwise the mobile subtype is mapped below. Below API 23 it
     * reads the telephony network type only when READ_PHONE_STATE is granted, and it does no Wi-Fi
     * check there.
     */
    public static int networkGetConnectionType() {
        Context app = MetaTrader5.getAppContext();
        if (app == null) {
            return 0;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return 0;
        }

        int network = NETWORK_TYPE_UNKNOWN;
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                return 0;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            } else {
                network = networkInfo.getSubtype();
            }
        } else {
            boolean isPermitted = ContextCompat.checkSelfPermission(
                    app, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (isPermitted) {
                network = telephonyManager.getNetworkType();
            }
        }

        // Maps platform subtypes to coarse generations. For example, NETWORK_TYPE_HSPA gives 3
        // (NETWORK_TYPE_3G) and NETWORK_TYPE_LTE gives 3 (NETWORK_TYPE_4G).
        switch (network) {
            // 2G types
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NETWORK_TYPE_2G;

            // 3G types
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NETWORK_TYPE_3G;

            // 4G types
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_TYPE_4G;
            // 20 is the platform's value for the NR (5G) network type.
            case 20:// TelephonyManager.NETWORK_TYPE_NR
                return NETWORK_TYPE_5G;
        }

        // Any subtype not listed, including an unreadable one that stayed 0, reports unknown.
        return NETWORK_TYPE_UNKNOWN;
    }

    /**
     * Has no Java callers in this class. It writes the value as a decimal string under "srvlast"
     * to both analytics sinks, so 1234 becomes "1234".
     */
    @SuppressWarnings("unused")
    @Keep
    private static void networkSetSrvlast(long value) {
        final String ts = String.valueOf(value);
        Finteza.setExtraParam("srvlast", ts);
        AnalyticsTracker.setParameter("srvlast", ts);
    }

    // Accounts
    public static native void networkSetAvailable(boolean available);
    private native void networkInnerShutdown();
    public native boolean networkSetAccount(long accountLogin, String password, String certificatePassword, byte[] serverHash, boolean isOTP);
    public native static String networkSrvid();
    /**
     * Deleting the selected account first shuts the network down, which also resets
     * _mCurrentAccount to 0. It then clears the terminal's account selection with zero and null
     * arguments and wipes the analytics device id and referrer. The base deletion runs either way,
     * and its result is returned. A login of 0 matches when no account is selected, so it also
     * takes the shutdown branch.
     */
    public boolean accountsDelete(long accountLogin, byte[] serverHash) {
        if (accountLogin == _mCurrentAccount) {
            networkShutdown();
            networkSetAccount(0, null, null, null, false);
            Finteza.setDeviceId(null);
            Finteza.setReferrer(null, null, 0);
        }
        return AccountsBase.getInstance().deleteAccount(accountLogin, serverHash);
    }

    /**
     * ConnectionPreparer.prepare() runs before the lock is taken. Under the lock: the hook check,
     * the one-time availability push, then the native connect, whose result is returned.
     */
    public boolean initialNetworkConnect(String password) {
        ConnectionPreparer.prepare();
        _mLock.lock();
        try {
            if (!prepareConnection()) {
                return false;
            }

            // first connection after shutdown: pass the current availability to the terminal
            if (_mIsShutdown) {
                // Sent before networkConnect so that the first attempt after a shutdown sees the
                // current connectivity.
                networkSetAvailable(ConnectivityMonitor.isConnected());
                _mIsShutdown = false;
            }

            final boolean success = networkConnect(password);
            if (success) {
                // Cleared only on success, so a failed first connect leaves the first-run flag as
                // it was.
                Settings.setBoolean("Registration.FirstRun", false);
            }
            return success;
        } finally {
            _mLock.unlock();
        }
    }

    /**
     * Returns nothing, so callers can't tell whether the account was selected. It looks up the
     * server and the account and adds the account if it is missing. Then it may ask for
     * credentials, or it sets the current account, closes old bases, selects the account in the
     * terminal, records the campaign and source, restores the bases and publishes event 2. Each
     * early return skips every later step.
     */
    public void initializeBases(long accountLogin, byte[] serverHash, String password, String investPassword,
                                boolean isOTP) {
        _mLock.lock();
        try {
            ServerRecord server = ServersBase.get(serverHash);
            if (server == null) {
                Journal.add("Accounts", "server not exist");
            } else {
                Journal.add("Accounts", "server exist " + server.name);
                // The referrer is set only when the server record exists. The srvid below is sent
                // in both cases.
                Finteza.setReferrer(server.company, server.website, server.fintezaFlags);
            }
            final String srvid = networkSrvid();
            Finteza.setExtraParam("srvid", srvid);
            AnalyticsTracker.setParameter("srvid", srvid);
            AccountsBase instance = AccountsBase.getInstance();
            AccountRecord account = instance.accountsGet(accountLogin, serverHash);
            if (account != null) {
                Journal.add("Accounts", "account exist: " + accountLogin + ", server: " + account.server);
            } else {
                // The password is stored only for OTP accounts. The record is read again after the
                // add, and if it is still null the guard below returns.
                instance.accountsAdd(serverHash, "", accountLogin, isOTP ? password : null);
                account = instance.accountsGet(accountLogin, serverHash);
                ReferralApi.reportAccountAdd();
                Journal.add("Accounts", "account not exist: " + accountLogin + ", server: " + Arrays.toString(serverHash));
            }

            // Can not connect if server has been deleted
            if (account == null || server == null) {
                return;
            }

            fillAccountInfo(String.valueOf(account.login), server.name);
            // We do not have a password. Request it
            if (!account.hasPassword && (TextUtils.isEmpty(password) || (account.hasCertificate && TextUtils.isEmpty(investPassword)))) {
                Publisher.publish(1001, 1, 0, new Publisher.PublishExtra(accountLogin, serverHash));
                return;
            }

            // Store as current account
            _mCurrentAccount = account.login;

            // Close outstanding bases (in case they're still open)
            shutdownBases();

            // Select current account in the Terminal
            if (!networkSetAccount(accountLogin, password, investPassword, serverHash, isOTP)) {
                // On failure, no bases are restored and event 2 is not published.
                return;
            }

            // Analytics
            final String campaign = Settings.getString("Preferential.UtmCampaign", null);
            final String leadsource = Settings.getString("Preferential.UtmSource", null);
            if (Finteza.isAccountReady()) {
                instance.setLeadAffiliate(Finteza.getAccountName());
            }
            instance.setCampaign(campaign);
            instance.setLeadsource(leadsource);

            // Load server bases
            restoreBases(account);

            Publisher.publish(2);
        } finally {
            _mLock.unlock();
        }
    }

    /**
     * Returns the cached login, 0 when none, without taking the lock.
     */
    public long networkAccountLogin() {
        return _mCurrentAccount;
    }

    /**
     * initializeBases returns no status, so initialNetworkConnect runs even when the account could
     * not be selected. passwordOtp, not password, is what reaches the native connect.
     */
    public boolean networkConnect(long accountLogin, byte[] serverHash, String password, String investPassword,
                                  boolean isOTP, String passwordOtp) {
        initializeBases(accountLogin, serverHash, password, investPassword, isOTP);
        return initialNetworkConnect(passwordOtp);
    }

    /**
     * Connects without a one-time password.
     */
    public final boolean networkConnect() {
        return networkConnect((String) null);
    }

    /**
     * Shuts down the native connection before closing the bases. It then marks the state as shut
     * down, so the next initialNetworkConnect pushes availability again, and clears the account.
     */
    public void networkShutdown() {
        _mLock.lock();
        try {
            networkInnerShutdown();
            shutdownBases();
            _mIsShutdown = true;
            _mCurrentAccount = 0;
        } finally {
            _mLock.unlock();
        }
    }


    public static final int CONTEXT_OTP_ENTERED = 2;
}
