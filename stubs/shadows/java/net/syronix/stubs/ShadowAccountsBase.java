/*
 * Robolectric shadow that routes the AccountsBase natives to the shared static state: base loading
 * goes to NativeCore, accounts, registration, verification and mail go to AccountsCore, and the
 * one-time password calls go to OtpCore. Most setters store their argument and return true, while
 * accountsSetLeadCookieId and accountsLoadGroupsCancel do nothing. Several arguments are ignored,
 * such as device info, address and the certificate password. accountsMigration copies every byte
 * of the old password from position zero through a duplicate, so the caller's buffer position
 * stays as it was. shutdown unloads both the accounts and the otp bases.
 */
package net.syronix.stubs;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.DemoResultRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.types.VerifyInfo;

/**
 * Stand-in for the natives of AccountsBase (see NativeCore; the accounts' state is AccountsCore).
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

    // ---- accounts (AccountsCore)

    @Implementation
    protected static void accountsMQID(long mqid) {
        AccountsCore.mqid = mqid;
    }

    @Implementation
    protected boolean accountsSetCampaign(String campaign) {
        AccountsCore.campaign = campaign;
        return true;
    }

    @Implementation
    protected boolean accountsSetLeadAffiliate(String affiliate) {
        AccountsCore.leadAffiliate = affiliate;
        return true;
    }

    @Implementation
    protected boolean accountsSetLeadsource(String leadsource) {
        AccountsCore.leadSource = leadsource;
        return true;
    }

    @Implementation
    protected boolean accountsSetLeadCookieId(long leadcookie) {
        return true;
    }

    /** The certificate password for the container the server handed over. */
    @Implementation
    protected boolean accountsConnect(String password) {
        return AccountsCore.connectWithContainer(password);
    }

    @Implementation
    protected boolean accountsMigration(Buffer oldPassword, String password, boolean isDemo) {
        ByteBuffer buffer = ((ByteBuffer) oldPassword).duplicate();
        buffer.rewind();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return AccountsCore.migrate(bytes, password);
    }

    @Implementation
    protected int accountsMinPassword() {
        return AccountsCore.minPassword;
    }

    @Implementation
    protected AccountRecord accountCurrent() {
        return AccountsCore.record(AccountsCore.stored(AccountsCore.login, AccountsCore.serverHash));
    }

    @Implementation
    protected boolean accountsGet(List<AccountRecord> records) {
        for (AccountsCore.Stored account : AccountsCore.stored)
            records.add(AccountsCore.record(account));
        return true;
    }

    @Implementation
    protected AccountRecord accountsGet(long login, byte[] server) {
        return AccountsCore.record(AccountsCore.stored(login, server));
    }

    @Implementation
    protected int accountsTotal() {
        return AccountsCore.stored.size();
    }

    @Implementation
    protected boolean accountsAdd(byte[] server, String name, long login, String password) {
        return AccountsCore.add(server, name, login, password);
    }

    /** Forgets the current account's saved passwords. */
    @Implementation
    protected boolean accountsDeletePassword() {
        AccountsCore.Stored account = AccountsCore.stored(AccountsCore.login, AccountsCore.serverHash);
        if (account == null)
            return false;
        account.password = null;
        account.certPassword = null;
        return AccountsCore.add(account.server, null, account.login, null);
    }

    @Implementation
    protected boolean internalDeleteAccount(long login, byte[] server) {
        return AccountsCore.delete(login, server);
    }

    /** Type 0 the master password, 1 the investor's; reset when the server asked for it. */
    @Implementation
    protected boolean accountsChangePassword(int type, String current, String password, boolean reset) {
        return AccountsCore.changePassword(type, current, password, reset);
    }

    /** The arguments as AccountRegistration passes them (the declared names are another order). */
    @Implementation
    protected int accountsAllocate(byte[] server, String deviceInfo, String name, String phone, String email,
                                   String group, int leverage, int deposit, int language, int serverIndex,
                                   String country, String zip, String state, String city, String address,
                                   byte[] documents, String contactInfo, long phoneCode, long emailCode, int mode) {
        return AccountsCore.allocate(server, name, phone, email, group, leverage, deposit, phoneCode, emailCode);
    }

    @Implementation
    protected void accountsAllocationCancel() {
        AccountsCore.cancelAllocation();
    }

    @Implementation
    protected DemoResultRecord accountsAllocationResult() {
        return AccountsCore.allocated;
    }

    @Implementation
    protected boolean sendRegistrationMail(String body, long login, byte[] photo, byte[] addressPhoto) {
        AccountsCore.mails.add(new AccountsCore.Mail(body, login));
        return true;
    }

    @Implementation
    protected boolean accountsLoadGroups(byte[] server) {
        return AccountsCore.loadGroups(java.util.Collections.singletonList(AccountsCore.record(AccountsCore.get(server))), 3);
    }

    @Implementation
    protected boolean accountsLoadGroups(List<ServerRecord> servers, int flags) {
        return AccountsCore.loadGroups(servers, flags);
    }

    @Implementation
    protected void accountsLoadGroupsCancel() {
    }

    @Implementation
    protected VerifyInfo accountsGetVerifyInfo() {
        return AccountsCore.verifyInfo();
    }

    @Implementation
    protected int accountsCallForVerifyInfo(byte[] server, String deviceInfo, String name, String phone, String email,
                                            String group, int leverage, int deposit, int language, int serverIndex,
                                            String country, String zip, String state, String city, String address,
                                            byte[] documents, String contactInfo) {
        return AccountsCore.callForVerify(server, phone, email, group);
    }

    @Implementation
    protected byte[] accountsGetVerifyHash(long code, char[] text) {
        return AccountsCore.verifyHash(code, text);
    }

    // ---- one-time password generator (OtpCore)

    @Implementation
    protected boolean accountsOTPIsSet() {
        return OtpCore.password != null;
    }

    @Implementation
    protected boolean accountsOTPCheck(char[] otp) {
        return OtpCore.check(otp);
    }

    @Implementation
    protected boolean accountsOTPPassword(char[] oldPassword, char[] newPassword) {
        return OtpCore.setPassword(oldPassword, newPassword);
    }

    @Implementation
    protected int accountsOTPGet() {
        return OtpCore.code();
    }

    /** The declared names are another order: the account's password comes third, the certificate's fourth. */
    @Implementation
    protected boolean accountsOTPBind(boolean use, long login, String password, String certPassword, byte[] server) {
        return OtpCore.bind(use, login, password, server);
    }

    @Implementation
    protected void accountsOTPBindCancel() {
        OtpCore.cancelBind();
    }
}
