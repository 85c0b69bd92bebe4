/*
 * Keeps one process-wide object that opens the native account stores in the app's data directory
 * and passes account, one-time-password, registration and lead-tracking calls to native methods.
 * getInstance creates it lazily under a shared lock. release shuts the native side down and clears
 * it, so the next getInstance opens storage again. The saved SyroNixID is parsed as hex and sent
 * to native code after storage opens, and again on each setMqid call. The Java wrappers cut lead
 * strings to fixed lengths, and after a native account delete they clear that account's caches on
 * a background thread.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;
import android.text.TextUtils;

import java.nio.Buffer;
import java.util.List;

import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.DemoResultRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.types.VerifyInfo;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;

import unnamed.AnalyticsTracker;
import unnamed.PathUtils;
import unnamed.ReferralApi;

public class AccountsBase {
    /**
     * Guarded by lock; null until the first getInstance call and again after release.
     */
    private static AccountsBase instance;
    private static final Object lock = new Object();

    private AccountsBase(Context ctx) {
        initStorage(ctx);

        // Storage is opened before the saved SyroNixID is forwarded, so the native side has its
        // store when the ID arrives.
        setMqid(Settings.getMqid());
    }

    /**
     * Parse hex long value
     * @return Parsed value or 0 for a null or empty string
     * @throws NumberFormatException Wrong format
     */
    public static long parseHexLong(String num) throws NumberFormatException {
        // Null or empty input gives 0 instead of throwing. Otherwise the text must be plain hex:
        // "1F" gives 31, while a "0x" prefix, a non-hex digit, or sixteen digits starting with 8
        // through F throw NumberFormatException.
        if (num == null || TextUtils.isEmpty(num))
            return 0;

        return Long.parseLong(num, 16);
    }

    /**
     * Uses the application context from MetaTrader5, which is only used if no instance exists yet.
     */
    public static AccountsBase getInstance() {
        return getInstance(MetaTrader5.getAppContext());
    }

    public static AccountsBase getInstance(Context ctx) {
        // Holding the lock makes concurrent first callers build only one instance. The ctx
        // argument is ignored once an instance exists.
        synchronized (lock) {
            if (instance == null)
                instance = new AccountsBase(ctx);
            return instance;
        }
    }

    public static String getGcmUid() {
        return Settings.getString("GCM.Uid", null);
    }

    /**
     * Opens accounts.dat and then data.dat in the data directory. Returns false if the data path
     * is unavailable or if either store fails to open.
     */
    private boolean initStorage(Context ctx) {
        StringBuilder sb;
        if ((sb = PathUtils.getDataPath(ctx)) == null)
            return false;

        boolean res = initialize(sb.append("accounts.dat").toString());
        // The path is fetched again because append changed the first builder in place, so reusing
        // it would give "accounts.datdata.dat".
        if ((sb = PathUtils.getDataPath(ctx)) == null)
            return false;

        // Because && short-circuits, the second store is opened only when accounts.dat opened
        // successfully.
        return res && accountsOTPInitialize(sb.append("data.dat").toString());
    }

    /**
     * The raw string is stored in Settings and sent to both analytics calls before it is parsed.
     * An unparsable value is therefore still saved and tagged. Only the native call is skipped,
     * and a journal line is written instead. UnsatisfiedLinkError is caught too, which covers the
     * case where the native method is not available.
     */
    public static void setMqid(String mqid) {
        try {
            Settings.setMqid(mqid);
            Finteza.setExtraParam("mqid", mqid);
            AnalyticsTracker.setProperty("mqid", mqid);
            // A null or empty ID reaches native code as 0.
            accountsMQID(parseHexLong(mqid));
        } catch (NumberFormatException | UnsatisfiedLinkError e) {
            Journal.add("Accounts", "Can't process SyroNixID value: '%1$s'", mqid);
        }
    }

    /**
     * Shuts down native storage before clearing the reference. Calling it when no instance exists
     * only leaves the reference null.
     */
    public static void release() {
        synchronized (lock) {
            if (instance != null)
                instance.shutdown();

            instance = null;
        }
    }

    private static native void accountsMQID(long mqid);
    private native boolean accountsSetCampaign(String campaign);
    private native boolean accountsSetLeadAffiliate(String affiliate);
    private native boolean accountsSetLeadsource(String leadsource);
    private native boolean initialize(String dbPath);
    private native void shutdown();

    native boolean accountsOTPInitialize(String dbPath);
    public native boolean accountsOTPIsSet();
    public native boolean accountsOTPCheck(char[] otp);
    public native int accountsOTPGet();
    public native boolean accountsOTPBind(boolean use, long login, String server, String investor, byte[] hash);
    public native void accountsOTPBindCancel();
    public native boolean accountsOTPPassword(char[] oldPassword, char[] newPassword);

    public native boolean accountsConnect(String path);

    public final native boolean accountsMigration(Buffer mqid, String pass, boolean isDemo);

    /**
     * get minimal size of account password
     */
    public native int accountsMinPassword();

    /**
     * Get current account record
     * @return Description of the current account
     */
    public final native AccountRecord accountCurrent();

    /**
     * Get all openned accounts
     * @param records Destination list
     * @return Return true on success or false otherwise
     */
    public final native boolean accountsGet(java.util.List<AccountRecord> records);

    public final native AccountRecord accountsGet(long login, byte[] server);

    /**
     * Get number of openned accounts
     * @return Number of openned accounts
     */
    public final native int accountsTotal();

    public final native boolean accountsAdd(byte[] server, String name, long login, String password);

    public final native boolean accountsDeletePassword();

    private native boolean internalDeleteAccount(long login, byte[] server);

    public final native boolean accountsChangePassword(
            int login, String server, String password, boolean investor);

    public final native int accountsAllocate(
            byte[] server, String first_name, String middle_name,
            String last_name, String phone, String country,
            int type, int state, int phoneCode, int phoneType,
            String address, String language, String deposit_currency, String leverage,
            String group, byte[] data, String answer,
            long password, long investor_password, int security);

    public native boolean accountsSetLeadCookieId(long leadcookie);
    public final native void accountsAllocationCancel();
    public final native DemoResultRecord accountsAllocationResult();
    public final native boolean sendRegistrationMail(String name, long login, byte[] server, byte[] investor);
    public final native boolean accountsLoadGroups( byte[] server );
    public final native boolean accountsLoadGroups( List<ServerRecord> servers, int flags );
    public final native void accountsLoadGroupsCancel();
    public final native VerifyInfo accountsGetVerifyInfo();
    public final native int accountsCallForVerifyInfo( byte[] server, String first_name, String middle_name,
            String last_name, String phone, String country, int type, int state, int phoneCode, int phoneType,
            String address, String language, String deposit_currency, String leverage,
            String group, byte[] data, String answer );
    public final native byte[] accountsGetVerifyHash( long availability, char[] account_number );

    /**
     * Returns true only when the native delete succeeds and the server hash resolves to a record.
     * If the lookup returns null, the account is already removed natively, yet the method returns
     * false and skips cache cleanup and the referral report.
     */
    public boolean deleteAccount( long login, final byte[] server ){
        if ( !internalDeleteAccount( login, server ) ) return false;
        ServerRecord srv = ServersBase.get( server );
        if ( srv != null ){
            // Copied into final locals so the anonymous Runnable can capture them.
            final String server_name = srv.name;
            final byte[] server_hash = srv.hash;
            final long accountId = login;
            Thread clean = new Thread( new Runnable() {
                @Override
                public void run(){ Terminal.deleteAccountCaches( server_name, server_hash, accountId ); }
            } );
            // Cache deletion runs on a separate thread named "Clean", so this method returns
            // without waiting for it. The referral report is sent right away.
            clean.setName( "Clean" );
            clean.start();
            ReferralApi.reportAccountDelete();
            return true;
        }
        return false;
    }

    public boolean setCampaign(String campaign) {
        // Keeps at most the first 31 characters; a 40-character campaign loses its last 9. Null is
        // passed to native code unchanged.
        if (campaign != null && campaign.length() > 31) {
            campaign = campaign.substring(0, 31);
        }
        return accountsSetCampaign(campaign);
    }

    public boolean setLeadAffiliate(String affiliate) {
        // Same truncation as setCampaign, but the limit here is 63 characters.
        if (affiliate != null && affiliate.length() > 63)
            affiliate = affiliate.substring(0, 63);
        return accountsSetLeadAffiliate(affiliate);
    }

    public boolean setLeadsource(String leadsource) {
        // Cut to 31 characters, as in setCampaign.
        if (leadsource != null && leadsource.length() > 31)
            leadsource = leadsource.substring(0, 31);
        return accountsSetLeadsource(leadsource);
    }
}
