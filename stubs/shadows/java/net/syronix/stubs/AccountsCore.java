package net.syronix.stubs;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.syronix.metatrader5.terminal.TerminalCertificates;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.BrokerRecord;
import net.syronix.metatrader5.types.DemoResultRecord;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.types.VerifyInfo;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the account side of the terminal's native library, beside NativeCore: the trade
 * servers (servers.json: their account groups and the accounts each holds), the servers base
 * (those servers.json preinstalls, and those the app adds), the accounts base (the accounts the app
 * stores), the connection to a trade server (status events 1..4, 1001 for a wrong password, and
 * the server's requests: 8 change password, 47/50 migration, 1010 certificate keys, 1021
 * certificate import), registration (verification codes, allocation of demo and real accounts),
 * password changes, and the certificates a server issues. Connects nowhere. Static: reset() runs
 * from NativeCore.reset().
 */
public final class AccountsCore {
    /** A trade server with its groups and the accounts it holds; listed once in the servers base. */
    public static final class Server {
        public boolean listed;
        public String name, company, website, icon;
        public int access;
        public byte[] hash;
        public List<String> addresses = new ArrayList<>();
        public int[] leverages = new int[0];
        public int deposit;
        public JSONArray groups = new JSONArray();
        public final Map<Long, TradeAccount> accounts = new LinkedHashMap<>();
        public long nextLogin;
    }

    /** An account as a trade server holds it. */
    public static final class TradeAccount {
        public long login;
        public String name, email, group, currency, password, investor, phone;
        public double deposit;
        public int leverage;
        public boolean demo, preliminary, changePassword;
        /** 47 or 50 while the account waits for its migration, else 0. */
        public int migrate;
        /** "keys" (the terminal makes its keys) or "issued" (the broker hands a container). */
        public String certificate;
        /** The certificate container the server hands the terminal (once), and its password. */
        public byte[] container;
        public String containerPassword;
        public boolean delivered;
        /** The serial of the certificate the server issued for the account, 0 before. */
        public long issued;
    }

    /** An entry of the accounts base. */
    public static final class Stored {
        public long login;
        public byte[] server;
        public String name, password, certPassword;
        public long lastAccess;
    }

    /** The mail a registration sent. */
    public static final class Mail {
        public final String body;
        public final long login;

        Mail(String body, long login) {
            this.body = body;
            this.login = login;
        }
    }

    public static final List<Server> servers = new ArrayList<>();
    public static final List<Stored> stored = new ArrayList<>();
    public static final List<BrokerRecord> brokers = new ArrayList<>();
    public static List<String> preferential = new ArrayList<>();
    public static int minPassword = 8;
    public static long mqid;
    public static String campaign, leadAffiliate, leadSource;
    public static boolean available = true;

    /** The account the terminal is set to, and the credentials it connects with. */
    public static long login;
    public static byte[] serverHash;
    public static String password, certPassword;
    public static boolean savePassword;
    public static int status;
    /** The password the connection was authorized with, and whether it was the investor's. */
    public static String authorized;
    public static boolean investor;
    public static boolean accountHasPassword;

    /** Keys made by the terminal for the server's certificate. */
    public static String keysPassword;
    public static byte[] publicKey, privateKey;
    public static int keyType = 1;

    /** Codes a verification sent (to a phone and an e-mail), the mails a registration sent. */
    public static long phoneCode, emailCode;
    public static String verifiedPhone, verifiedEmail;
    public static final List<Mail> mails = new ArrayList<>();
    /** The allocation the server still works on, and its result. */
    public static Runnable allocation;
    public static DemoResultRecord allocated;
    /** How long the server takes to answer an allocation. */
    public static final long ALLOCATION_DELAY = 500;

    private static final SecureRandom random = new SecureRandom();
    private static KeyPair authority;
    private static Handler handler;

    private AccountsCore() {}

    public static void reset() {
        servers.clear();
        stored.clear();
        brokers.clear();
        preferential = new ArrayList<>();
        mqid = 0;
        campaign = leadAffiliate = leadSource = null;
        available = true;
        status = 0;
        select(0, null, null, null, false);
        keysPassword = null;
        publicKey = privateKey = null;
        keyType = 1;
        phoneCode = emailCode = 0;
        verifiedPhone = verifiedEmail = null;
        mails.clear();
        if (allocation != null && handler != null)
            handler.removeCallbacks(allocation);
        allocation = null;
        allocated = null;
    }

    // ---------------------------------------------------------------- servers base

    /** Reads the trade servers from servers.json, once; the preinstalled ones are listed. */
    public static void loadServers() {
        if (!servers.isEmpty())
            return;
        try (InputStream in = AccountsCore.class.getResourceAsStream("/servers.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            minPassword = data.optInt("minPassword", 8);
            JSONArray list = data.getJSONArray("servers");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                Server server = addServer(json.getString("company"), json.optString("website", null),
                        json.optString("icon", null), json.getString("name"), json.optInt("access"), strings(json.optJSONArray("addresses")));
                server.listed = json.optBoolean("preinstalled");
                server.leverages = ints(json.optJSONArray("leverages"));
                server.deposit = json.optInt("deposit");
                server.nextLogin = json.optLong("nextLogin", 1000);
                server.groups = json.optJSONArray("groups") == null ? new JSONArray() : json.getJSONArray("groups");
                JSONArray accounts = json.optJSONArray("accounts");
                for (int j = 0; accounts != null && j < accounts.length(); j++) {
                    JSONObject a = accounts.getJSONObject(j);
                    TradeAccount account = new TradeAccount();
                    account.login = a.getLong("login");
                    account.name = a.optString("name");
                    account.email = a.optString("email");
                    account.password = a.getString("password");
                    account.investor = a.getString("investor");
                    account.group = a.optString("group");
                    account.currency = a.optString("currency", "USD");
                    account.deposit = a.optDouble("deposit");
                    account.leverage = a.optInt("leverage", 100);
                    account.demo = a.optBoolean("demo");
                    account.changePassword = a.optBoolean("changePassword");
                    account.migrate = a.optInt("migrate");
                    account.certificate = a.optString("certificate", null);
                    server.accounts.put(account.login, account);
                }
            }
            filterBrokers("");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("servers.json: " + e.getMessage(), e);
        }
    }

    /** Lists a server in the base, with what the app knows of it. */
    public static Server addServer(String company, String website, String icon, String name, int access, List<String> addresses) {
        Server server = null;
        for (Server known : servers)
            if (known.name.equals(name))
                server = known;
        if (server == null) {
            server = new Server();
            server.name = name;
            server.hash = md5(name);
            servers.add(server);
        }
        server.company = company;
        server.website = website;
        server.icon = icon;
        server.access = access;
        server.addresses = addresses;
        server.listed = true;
        filterBrokers("");
        return server;
    }

    public static Server find(String name) {
        for (Server server : servers)
            if (server.listed && server.name.equals(name))
                return server;
        return null;
    }

    public static Server get(byte[] hash) {
        for (Server server : servers)
            if (server.listed && Arrays.equals(server.hash, hash))
                return server;
        return null;
    }

    /** Servers of a broker (all when broker is empty), demo servers first, then by name. */
    public static boolean brokerServers(String broker, List<ServerRecord> list) {
        List<Server> found = new ArrayList<>();
        for (Server server : servers)
            if (server.listed && (broker == null || broker.isEmpty() || broker.equals(server.company)))
                found.add(server);
        found.sort((a, b) -> a.access != b.access ? Integer.compare(a.access, b.access) : a.name.compareTo(b.name));
        for (Server server : found)
            list.add(record(server));
        return !found.isEmpty();
    }

    /** Servers whose name or company holds the filter (all for an empty one), demo ones only if asked. */
    public static boolean filter(String filter, List<ServerRecord> list, boolean demo) {
        String text = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        for (Server server : servers)
            if (server.listed && (!demo || (server.access & 1) != 0) && (server.name.toLowerCase(Locale.ROOT).contains(text)
                    || server.company.toLowerCase(Locale.ROOT).contains(text)))
                list.add(record(server));
        return true;
    }

    /** The brokers (one per company) whose company or server names hold the filter. */
    public static void filterBrokers(String filter) {
        String text = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        brokers.clear();
        Map<String, Server> first = new LinkedHashMap<>();
        for (Server server : servers)
            if (server.listed && server.company.toLowerCase(Locale.ROOT).contains(text) || server.listed && server.name.toLowerCase(Locale.ROOT).contains(text))
                first.putIfAbsent(server.company, server);
        for (Server server : first.values())
            brokers.add(new BrokerRecord(server.company, server.name, server.website, server.icon, false));
    }

    public static ServerLabelInfo labelInfo(Server server) {
        return new ServerLabelInfo(groups(server), server.leverages, server.deposit);
    }

    /** The server's account groups, the demo ones when the server opens demo accounts. */
    public static ServerLabelInfo.Group[] groups(Server server) {
        List<ServerLabelInfo.Group> list = new ArrayList<>();
        for (int i = 0; i < server.groups.length(); i++) {
            JSONObject json = server.groups.optJSONObject(i);
            JSONArray agreements = json.optJSONArray("agreements");
            ServerLabelInfo.Agreement[] items = new ServerLabelInfo.Agreement[agreements == null ? 0 : agreements.length()];
            for (int j = 0; j < items.length; j++) {
                JSONObject a = agreements.optJSONObject(j);
                items[j] = new ServerLabelInfo.Agreement(a.optInt("caption"), a.optString("text", null), a.optString("url", null), a.optInt("required"));
            }
            list.add(new ServerLabelInfo.Group(json.optString("name"), json.optString("display", null), json.optString("currency", "USD"),
                    json.optInt("type"), json.optInt("flags"), items, ints(json.optJSONArray("leverages")), json.optString("countries", null),
                    json.optInt("leverage"), json.optInt("deposit")));
        }
        return list.toArray(new ServerLabelInfo.Group[0]);
    }

    public static ServerRecord record(Server server) {
        if (server == null)
            return null;
        int count = 0;
        for (Stored account : stored)
            if (Arrays.equals(account.server, server.hash))
                count++;
        ServerRecord record = create(ServerRecord.class, server.name, server.company, server.icon, (byte) count, 0, 0L,
                server.website, (server.access & 1) != 0, 0, null);
        System.arraycopy(server.hash, 0, record.hash, 0, 16);
        return record;
    }

    // ---------------------------------------------------------------- accounts base

    public static Stored stored(long login, byte[] server) {
        for (Stored account : stored)
            if (account.login == login && Arrays.equals(account.server, server))
                return account;
        return null;
    }

    public static boolean add(byte[] server, String name, long login, String password) {
        if (server == null || login <= 0)
            return false;
        Stored account = stored(login, server);
        if (account == null) {
            account = new Stored();
            account.login = login;
            account.server = server.clone();
            stored.add(account);
        }
        if (name != null && !name.isEmpty())
            account.name = name;
        if (password != null)
            account.password = password;
        Publisher.pumpMessage(5, 0, 0, null);
        return true;
    }

    public static boolean delete(long login, byte[] server) {
        Stored account = stored(login, server);
        if (account == null)
            return false;
        stored.remove(account);
        Publisher.pumpMessage(5, 0, 0, null);
        return true;
    }

    public static TradeAccount trade(long login, byte[] server) {
        Server srv = get(server);
        return srv == null ? null : srv.accounts.get(login);
    }

    public static AccountRecord record(Stored account) {
        if (account == null)
            return null;
        Server server = get(account.server);
        TradeAccount trade = trade(account.login, account.server);
        // the account's details are known once the server has authorized it
        boolean known = trade != null && account.lastAccess != 0;
        boolean demo = known ? trade.demo : server != null && (server.access & 1) != 0;
        boolean current = account.login == login && Arrays.equals(account.server, serverHash);
        return create(AccountRecord.class, known ? trade.name : account.name, account.login, account.password != null,
                trade != null && trade.certificate != null, account.certPassword != null,
                server == null ? null : server.name, account.server.clone(), account.lastAccess, demo,
                current && investor ? 0x8L : 0L, false, known && trade.preliminary, known && !trade.demo && !trade.preliminary,
                server == null ? null : server.company, known ? trade.currency : null, known ? trade.deposit : 0.0,
                (byte) 2, known ? trade.leverage : 0, known ? trade.email : null);
    }

    // ---------------------------------------------------------------- connection

    /** Sets the account to connect (login 0 for none); a change drops the connection. */
    public static boolean select(long login, String password, String certPassword, byte[] server, boolean save) {
        if (login != 0 && stored(login, server) == null)
            return false;
        if (login != AccountsCore.login || !Arrays.equals(server, serverHash))
            setStatus(0);
        AccountsCore.login = login;
        AccountsCore.serverHash = server == null ? null : server.clone();
        AccountsCore.password = password;
        AccountsCore.certPassword = certPassword;
        AccountsCore.savePassword = save;
        return true;
    }

    public static void setStatus(int value) {
        int previous = status;
        if (previous == value)
            return;
        status = value;
        if (value < 3)
            authorized = null;
        Publisher.pumpMessage(1, value, previous, null);
    }

    /**
     * Connects the selected account: status 1 and 2, then the server authorizes the password
     * (1001 with code 0 if it is wrong, 1 if there is none), the certificate and the account's
     * state, and the status goes to 3 and 4. Returns false when no account is selected.
     */
    public static synchronized boolean connect() {
        Stored account = stored(login, serverHash);
        Server server = get(serverHash);
        if (account == null || server == null)
            return false;
        Publisher.PublishExtra extra = new Publisher.PublishExtra(login, serverHash.clone());
        String pwd = password != null ? password : account.password;
        if (certPassword == null)
            certPassword = account.certPassword;
        if (pwd == null || pwd.isEmpty()) {
            Publisher.pumpMessage(1001, 1, 0, extra);
            return true;
        }
        setStatus(1);
        setStatus(2);
        TradeAccount trade = server.accounts.get(login);
        if (trade == null || !(pwd.equals(trade.password) || pwd.equals(trade.investor))) {
            // the stored password no longer opens the account
            if (password == null)
                account.password = null;
            setStatus(0);
            Publisher.pumpMessage(1001, 0, 0, extra);
            return true;
        }
        if (trade.migrate != 0) {
            setStatus(0);
            Publisher.pumpMessage(trade.migrate, 0, 0, null);
            return true;
        }
        if (trade.certificate != null && !certify(trade)) {
            setStatus(0);
            return true;
        }
        authorized = pwd;
        investor = pwd.equals(trade.investor);
        account.lastAccess = System.currentTimeMillis();
        if (savePassword)
            account.password = pwd;
        else if (password != null)
            account.password = null;
        if (certPassword != null && savePassword)
            account.certPassword = certPassword;
        status = 3;
        Publisher.pumpMessage(1, 3, 2, null);
        Publisher.pumpMessage(5, 0, 0, null);
        if (trade.changePassword && !investor)
            Publisher.pumpMessage(8, 0, 0, null);
        else
            setStatus(4);
        return true;
    }

    /**
     * The server checks the terminal's certificate for the account: the terminal hands it over
     * (1011 when it has none) and signs a challenge with its key. Before the server has issued one,
     * the terminal makes keys (1010 asks for them) or imports the container the broker issued
     * (1021 asks for its password).
     */
    private static boolean certify(TradeAccount trade) {
        if (trade.issued == 0 && "keys".equals(trade.certificate)) {
            if (publicKey == null) {
                Publisher.pumpMessage(1010, 0, 0, null);
                return false;
            }
            byte[] der = issue(trade, login, decodePublic(publicKey));
            long serial = (Long) callback("certificateStore", new Class<?>[]{String.class, ByteBuffer.class, ByteBuffer.class},
                    keysPassword, ByteBuffer.wrap(der), ByteBuffer.wrap(privateKey));
            publicKey = privateKey = null;
            if (serial != login)
                return false;
            trade.issued = serial;
            certPassword = keysPassword;
        } else if ("issued".equals(trade.certificate) && !trade.delivered) {
            if (trade.container == null)
                makeContainer(trade);
            Publisher.pumpMessage(1021, 0, 0, null);
            return false;
        }
        byte[] certificate = (byte[]) callback("certificateGet", new Class<?>[]{long.class}, login);
        if (certificate == null)
            return false;
        byte[] challenge = new byte[32];
        random.nextBytes(challenge);
        byte[] signed = (byte[]) callback("certificateDataSign", new Class<?>[]{long.class, String.class, byte[].class},
                login, certPassword, challenge);
        return signed != null
                && (Boolean) callback("certificateValidate", new Class<?>[]{ByteBuffer.class, byte[].class, byte[].class},
                ByteBuffer.wrap(certificate), challenge, signed);
    }

    /** The certificate password the user typed for the container the server handed over. */
    public static boolean connectWithContainer(String password) {
        TradeAccount trade = trade(login, serverHash);
        if (trade == null || trade.container == null)
            return false;
        long serial = (Long) callback("certificateGet", new Class<?>[]{String.class, ByteBuffer.class},
                password, ByteBuffer.wrap(trade.container));
        if (serial != login) {
            Publisher.pumpMessage(7, 0, 0, null);
            return false;
        }
        trade.delivered = true;
        trade.issued = serial;
        certPassword = password;
        return connect();
    }

    /**
     * Changes the master (type 0) or investor password of the authorized account; 1035 answers.
     * The current password must be the one the account logged in with, unless the server asked
     * for the change (reset).
     */
    public static boolean changePassword(int type, String current, String replacement, boolean reset) {
        TradeAccount trade = trade(login, serverHash);
        if (trade == null || status < 3 || investor || !(reset && trade.changePassword || current != null && current.equals(authorized)))
            return false;
        boolean ok = replacement != null && replacement.length() >= minPassword;
        if (ok) {
            if (type == 0) {
                trade.password = replacement;
                authorized = replacement;
                Stored account = stored(login, serverHash);
                if (account != null && account.password != null)
                    account.password = replacement;
            } else {
                trade.investor = replacement;
            }
            trade.changePassword = false;
        }
        Publisher.pumpMessage(1035, ok ? 1 : 0, 0, null);
        return true;
    }

    /** The migration the server asked for: the old password (as the old terminal encoded it) for a new one. */
    public static boolean migrate(byte[] old, String replacement) {
        TradeAccount trade = trade(login, serverHash);
        if (trade == null || trade.migrate == 0 || replacement == null || replacement.length() < minPassword)
            return false;
        String text = new String(old, java.nio.charset.Charset.forName("windows-1252"));
        if (!text.equals(trade.password))
            return false;
        trade.password = replacement;
        trade.migrate = 0;
        return true;
    }

    // ---------------------------------------------------------------- registration

    /** Sends the account groups of each server, one event 46 a server, in list order. */
    public static boolean loadGroups(List<ServerRecord> list, int flags) {
        if (list == null)
            return false;
        for (int i = 0; i < list.size(); i++) {
            Server server = list.get(i) == null ? null : get(list.get(i).hash);
            ServerLabelInfo.Group[] groups = new ServerLabelInfo.Group[0];
            if (server != null && ((flags & 1) != 0 && (server.access & 1) != 0 || (flags & 2) != 0 && (server.access & 2) != 0))
                groups = groups(server);
            Publisher.pumpMessage(46, i, server == null ? 0 : servers.indexOf(server), groups);
        }
        return true;
    }

    /**
     * The verification the server sends for a group that asks for it: a code to the phone and
     * one to the e-mail; 49 answers (0 sent, 1032 no e-mail, 1033 no phone, 1034 no such group).
     */
    public static int callForVerify(byte[] hash, String phone, String email, String groupName) {
        Server server = get(hash);
        JSONObject group = group(server, groupName);
        int result;
        if (group == null)
            result = 1034;
        else if (phone == null || !phone.matches("\\+?[0-9]{6,32}"))
            result = 1033;
        else if (email == null || !email.contains("@"))
            result = 1032;
        else {
            int flags = group.optInt("flags");
            phoneCode = (flags & 4) != 0 ? 100000 + random.nextInt(900000) : 0;
            emailCode = (flags & 8) != 0 ? 100000 + random.nextInt(900000) : 0;
            verifiedPhone = phone;
            verifiedEmail = email;
            result = 0;
        }
        Publisher.pumpMessage(49, result, 0, null);
        return 1;
    }

    public static VerifyInfo verifyInfo() {
        VerifyInfo info = new VerifyInfo();
        info.phoneHash = phoneCode == 0 ? new byte[16] : verifyHash(phoneCode, verifiedPhone.toCharArray());
        info.emailHash = emailCode == 0 ? new byte[16] : verifyHash(emailCode, verifiedEmail.toCharArray());
        return info;
    }

    /** The hash of a code sent to a phone or an e-mail address (as typed: spaces, brackets and dashes aside). */
    public static byte[] verifyHash(long code, char[] text) {
        return md5(code + ":" + new String(text).replaceAll("[\\s()\\-]", ""));
    }

    /**
     * Opens an account on the server from the registration data; the server answers with 22
     * after ALLOCATION_DELAY (0 done, 1031 wrong confirmation code, 1034 no such group). Returns
     * 1, or 2 when the account is a preliminary one that waits for the registration mail.
     */
    public static int allocate(byte[] hash, String name, String phone, String email, String groupName,
                               int leverage, int deposit, long phoneConfirm, long emailConfirm) {
        Server server = get(hash);
        if (server == null || allocation != null)
            return 0;
        JSONObject group = group(server, groupName);
        int code = 0;
        if (group == null)
            code = 1034;
        else if ((group.optInt("flags") & 4) != 0 && (phoneConfirm != phoneCode || phoneCode == 0)
                || (group.optInt("flags") & 8) != 0 && (emailConfirm != emailCode || emailCode == 0))
            code = 1031;
        TradeAccount account = null;
        if (code == 0) {
            account = new TradeAccount();
            account.login = server.nextLogin++;
            account.name = name;
            account.email = email;
            account.phone = phone;
            account.group = groupName;
            account.currency = group.optString("currency", "USD");
            account.leverage = leverage;
            account.deposit = deposit;
            account.preliminary = groupName.contains("preliminary");
            account.demo = !account.preliminary;
            account.password = newPassword();
            account.investor = newPassword();
        }
        final int result = code;
        final TradeAccount opened = account;
        allocated = null;
        allocation = () -> {
            allocation = null;
            if (opened != null) {
                server.accounts.put(opened.login, opened);
                allocated = create(DemoResultRecord.class, opened.login, opened.password, opened.investor);
            }
            Publisher.pumpMessage(22, result, 0, null);
        };
        handler().postDelayed(allocation, ALLOCATION_DELAY);
        return account != null && account.preliminary ? 2 : 1;
    }

    public static void cancelAllocation() {
        if (allocation != null)
            handler().removeCallbacks(allocation);
        allocation = null;
    }

    private static JSONObject group(Server server, String name) {
        for (int i = 0; server != null && i < server.groups.length(); i++)
            if (server.groups.optJSONObject(i).optString("name").equals(name))
                return server.groups.optJSONObject(i);
        return null;
    }

    /** A password with upper and lower case letters and digits. */
    private static String newPassword() {
        String letters = "abcdefghijkmnpqrstuvwxyz";
        StringBuilder text = new StringBuilder();
        text.append(Character.toUpperCase(letters.charAt(random.nextInt(letters.length()))));
        for (int i = 0; i < 6; i++)
            text.append(letters.charAt(random.nextInt(letters.length())));
        return text.append('-').append(random.nextInt(10)).toString();
    }

    // ---------------------------------------------------------------- certificates

    /** An X.509 certificate the server's authority issues for the account's key: serial = login. */
    private static byte[] issue(TradeAccount trade, long login, PublicKey key) {
        try {
            Server server = null;
            for (Server known : servers)
                if (known.accounts.get(login) == trade)
                    server = known;
            if (authority == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                authority = generator.generateKeyPair();
            }
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(login)));
            tbs.setSignature(algorithm);
            tbs.setIssuer(new X500Name("CN=" + server.company));
            tbs.setSubject(new X500Name("CN=" + login + " - " + trade.name + ",OU=" + server.name.split("-")[0]));
            tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
            tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365 * 86400000L)));
            tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
            TBSCertificate certificate = tbs.generateTBSCertificate();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(authority.getPrivate());
            signature.update(certificate.getEncoded(ASN1Encoding.DER));
            ASN1EncodableVector parts = new ASN1EncodableVector();
            parts.add(certificate);
            parts.add(algorithm);
            parts.add(new DERBitString(signature.sign()));
            return new DERSequence(parts).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The PKCS#12 container the broker issued for the account, under a password it told the trader. */
    public static void makeContainer(TradeAccount trade) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509")
                    .generateCertificate(new java.io.ByteArrayInputStream(issue(trade, trade.login, pair.getPublic())));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            trade.containerPassword = "Cert-" + trade.login;
            trade.issued = trade.login;
            store.setKeyEntry(Long.toHexString(trade.login), pair.getPrivate(), trade.containerPassword.toCharArray(),
                    new java.security.cert.Certificate[]{certificate});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, trade.containerPassword.toCharArray());
            trade.container = out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static PublicKey decodePublic(byte[] encoded) {
        try {
            return java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls one of TerminalCertificates' callbacks, as the native library does. */
    private static Object callback(String name, Class<?>[] types, Object... args) {
        try {
            Method method = TerminalCertificates.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Handler handler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /** Builds a record through its private constructor, as the native library does. */
    @SuppressWarnings("unchecked")
    static <T> T create(Class<T> type, Object... args) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.getParameterCount() != args.length || constructor.getParameterTypes()[0] == android.os.Parcel.class)
                continue;
            try {
                constructor.setAccessible(true);
                return (T) constructor.newInstance(args);
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                // another constructor of the same length
            }
        }
        throw new IllegalStateException("no constructor of " + type.getName());
    }

    public static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }

    private static int[] ints(JSONArray array) {
        int[] values = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.optInt(i);
        return values;
    }
}
