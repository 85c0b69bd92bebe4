/*
 * Collects a user's registration details and drives the allocation of trading accounts on servers,
 * either from registration screens or as an automatic fast allocation. One shared instance listens
 * for published events: group lists arrive per server and are cached by server hash, allocation
 * results arrive with a status, and mail and label-update events resume waiting steps. The
 * registrationState field gates every step, so a state-changing method only proceeds from certain
 * states, and the listeners move it onward. Personal details are restored from Settings, then
 * encoded into a contact string and a photo blob that are sent with the allocation request.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.types.DemoResultRecord;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

public class AccountRegistration
{
    /**
     * Every gate in the class compares registrationState against these values; allocate and
     * sendVerifyInfo proceed only from DEMO_REGISTRATION, REAL_REGISTRATION, AUTO_REGISTRATION or
     * AUTO_ALLOC_ON_SERVER.
     */
    public enum RegistrationState
    {
        IDLE,
        FAST_ALLOC,
        DEMO_REGISTRATION,
        REAL_REGISTRATION,
        AUTO_REGISTRATION,
        ALLOC_ON_SERVER,
        AllOC_PRELIMINARY,
        AUTO_ALLOC_ON_SERVER,
        SEND_REGISTRATION_MAIL,
    };

    /**
     * One cache entry per server, keyed by a 16-byte copy of the server hash, holding that
     * server's groups split by isPreliminary and the account id that came with the group answer.
     */
    private static class ServerGroupCache
    {
        public ServerLabelInfo.Group[] preliminaryGroups = null;
        public ServerLabelInfo.Group[] regularGroups = null;
        public byte[] hash = null;
        public int accountId = 0;
    }

    /**
     * Created lazily by getInstance under instanceLock, so every caller shares one set of fields
     * and one set of event subscriptions.
     */
    private static AccountRegistration instance = null;
    private static final Object instanceLock = new Object();

    /**
     * getDefaultCurrency only returns a locale currency found in this array; any other currency
     * gives an empty string.
     */
    public static final String[] currencies = new String[]{"EUR","CHF","JPY","GBP"};
    /**
     * Looks up the currency of the current locale and returns its code only if it is one of the
     * listed currencies, else an empty string; the exceptions that Currency.getInstance throws for
     * a null locale or a locale without a supported country are swallowed and also give an empty
     * string.
     */
    public static String getDefaultCurrency()
    {
        String def = "";
        try
        {
            Currency currency = Currency.getInstance(LocaleFormatter.getLocale());
            def = currency.getCurrencyCode();
            for(String c : currencies)
            {
                if(TextUtils.equals(def, c))
                    return def;
            }
        }
        catch(IllegalArgumentException ex) {}
        catch(NullPointerException ex) {}

        return "";
    }

    /**
     * Changed only through setRegistrationState, which also publishes event 1028 on every change.
     */
    private RegistrationState registrationState = RegistrationState.IDLE;
    private final Context context;

    /**
     * Used as a stack of servers for automatic allocation: tryNextServer takes from the end, and
     * addFavorites pushes lists in reverse so the first list entry comes out first.
     */
    private final ArrayList<ServerRecord> favorites = new ArrayList<ServerRecord>(1);
    private ServerRecord server = null;
    /**
     * Index i of this array is the id that a group event carries for server i, so getHashAt can
     * map an answer back to its server hash.
     */
    private ServerRecord[] servers;
    private Vector<ServerGroupCache> serverGroups = new Vector<ServerGroupCache>();
    /**
     * Number of group answers still expected; storeGroups counts it down and publishes event 48
     * when it reaches zero.
     */
    private int pendingRequests = 0;

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String currency = "USD";
    private String groupName;
    private int leverage = 1;
    private int deposit;

    private String middleName;
    private String language;
    private int gender = 0;

    private String city = null;
    private String address = null;
    private String country = null;
    private String zip = null;
    private String state = null;
    private String countryCode;
    private String taxId = null;

    private long birthDate = 0;
    private int employment = 0;
    private int industry = 0;
    private int education = 0;
    private int incomeSource = 0;
    private long annualIncome = 0;
    private long netWorth = 0;
    private long annualDeposit = 0;

    private int forexExperience = 0;
    private int cfdExperience = 0;
    private int futuresExperience = 0;
    private int stocksExperience = 0;

    private byte[] personPhoto = null;
    private byte[] addressPhoto = null;

    /**
     * allocationStatus and allocationResult hold the last answer from allocationListener;
     * allocationPending blocks a second allocate call while a request is out.
     */
    private int allocationStatus = 0;
    private DemoResultRecord allocationResult = null;
    private boolean allocationPending = false;
    /**
     * Set from the allocate return value: true only when it returned 2, which makes a successful
     * preliminary allocation move to SEND_REGISTRATION_MAIL.
     */
    private boolean mailPending = true;
    private String mailBody = null;
    /**
     * Login and server name of the last account reported to ReferralApi, compared by
     * isAccountChanged so the same account is reported only once.
     */
    private long accountLogin = 0;
    private String accountServer = null;
    /**
     * Passed unchanged to accountsAllocate together with the two limits below, which
     * setAllocLimits sets.
     */
    private int allocMode = 1;

    private long allocLimitMax;
    private long allocLimitMin;

    /**
     * The listener fields are initialized before this constructor body runs, so they are non-null
     * when subscribed; reset runs first to cancel group loads and clear the fields from Settings.
     */
    private AccountRegistration(Context context)
    {
        this.context = context;
        reset();

        Publisher.subscribe(44, fastAllocListener);
        Publisher.subscribe(46, groupsListener);
        Publisher.subscribe(22, allocationListener);
        Publisher.subscribe(1, mailListener);
    }

    /**
     * Lazy creation under instanceLock uses the application context, so the instance does not hold
     * an activity.
     */
    public static AccountRegistration getInstance()
    {
        synchronized(instanceLock)
        {
            if(instance == null)
                instance = new AccountRegistration(MetaTrader5.getAppContext());

            return instance;
        }
    }

    /**
     * Reads a saved flag that defaults to false; fastAllocate does nothing until it is true.
     */
    public static boolean isCampaignChecked() { return Settings.getBoolean("Preferential.InstallMQCampaignChecked", false); }

    /**
     * getLine1Number can throw without the phone permission; any Throwable is swallowed and a null
     * or empty number also falls back to defaultValue.
     */
    public static String getPhoneNumber(Context context, String defaultValue)
    {
        TelephonyManager tm = null;
        if (context != null)
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if(tm != null)
        {
            String phone = "";
            try { phone = tm.getLine1Number(); }
            catch (Throwable e) {}
            if(!TextUtils.isEmpty(phone))
                return phone;
        }

        return defaultValue;
    }

    /**
     * Returns the first non-empty name among device accounts of type com.google, or defaultValue
     * when there is no context, no manager or no such account.
     */
    public static String getGoogleAccountEmail(Context context, String defaultValue)
    {
        if(context != null)
        {
            AccountManager am = AccountManager.get(context);
            if(am != null)
            {
                Account[] accounts = am.getAccountsByType("com.google");
                if(accounts != null && accounts.length > 0)
                {
                    for(Account account : accounts)
                    {
                        if(account.name != null && !account.name.isEmpty())
                            return account.name;
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * The flag names the kind to drop: true keeps only groups that are not preliminary, false
     * keeps only preliminary ones; null entries are dropped in both cases, and an empty input
     * gives an empty array.
     */
    private static ServerLabelInfo.Group[] filterGroups(ServerLabelInfo.Group[] groups, boolean preliminary)
    {
        LinkedList<ServerLabelInfo.Group> list = new LinkedList<ServerLabelInfo.Group>();
        for(ServerLabelInfo.Group g : groups)
        {
            if(g != null)
            {
                if(g.isPreliminary() == preliminary)
                    continue;
                list.add(g);
            }
        }
        return list.toArray(new ServerLabelInfo.Group[0]);
    }

    /**
     * Concatenates the person and address photo records; a photo that is not set writes nothing,
     * so with neither photo the result is an empty array, and an IOException yields null.
     */
    private byte[] buildDocuments()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bos);
        try
        {
            writeDocument(os, (byte)0x5B, firstName + " " + lastName + ".Person.jpg", personPhoto);
            writeDocument(os, (byte)0x5C, firstName + " " + lastName + ".Address.jpg", addressPhoto);
        }
        catch(IOException e1) { return null; }
        return bos.toByteArray();
    }

    // record: id byte, little-endian size, 520-byte UTF-16LE name, data
    private void writeDocument(DataOutputStream os, byte id, String name, byte[] data)
        throws IOException
    {
        // Writes nothing when data is null, which is how buildDocuments skips a missing photo.
        if(data == null || os == null)
            return;
        // The UTF-16LE name is truncated or zero-padded to exactly 520 bytes, so names longer than
        // 260 UTF-16 units are cut off.
        byte[] nameBuf = Arrays.copyOf(name.getBytes(StandardCharsets.UTF_16LE), 520);
        os.writeByte(id);
        // Size counts the padded name plus the data but not the id byte or the size itself; a
        // 10,000-byte photo gives 10,520, written lowest byte first as 0x18 0x29 0x00 0x00.
        int recordSize = nameBuf.length + data.length;
        os.write(recordSize >>> 0 & 0xff);
        os.write(recordSize >>> 8 & 0xff);
        os.write(recordSize >>> 16 & 0xff);
        os.write(recordSize >>> 24 & 0xff);
        os.write(nameBuf);
        os.write(data);
    }

    /**
     * Empty or null values are skipped entirely, and a separator is added only before the second
     * and later fields, giving for example FN=Ann|SN=Lee.
     */
    private void appendField(StringBuilder sb, String name, String value)
    {
        if(TextUtils.isEmpty(value))
            return;
        if(sb.length() != 0)
            sb.append('|');
        sb.append(name);
        sb.append('=');
        sb.append(value);
    }

    /**
     * Negative values are skipped, which buildContactInfo uses to drop unset choice fields: a
     * stored 0 minus 1 gives -1 and no entry.
     */
    private void appendNumber(StringBuilder sb, String name, long value)
    {
        if(value < 0L)
            return;
        if(sb.length() != 0)
            sb.append('|');
        sb.append(name);
        sb.append('=');
        sb.append(value);
    }

    /**
     * Only a null second part is dropped; an empty last name still yields the first name plus a
     * trailing separator.
     */
    private String join(String first, String separator, String second)
    {
        return second == null ? first : (first + separator + second);
    }

    private void rememberAccount(long login, String server)
    {
        accountLogin = login;
        accountServer = server;
    }

    /**
     * True when nothing has been remembered yet or when either the login or the server name
     * differs from the remembered pair.
     */
    private boolean isAccountChanged(long login, String server)
    {
        return TextUtils.isEmpty(accountServer) || accountLogin == 0
                || !accountServer.equals(server) || accountLogin != login;
    }

    /**
     * Builds text such as Android 14, brand device (display) and cuts it to maxLen characters;
     * Math.min keeps setLength from padding a shorter string.
     */
    private String buildDeviceInfo(int maxLen)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Android ");
        sb.append(Build.VERSION.RELEASE);
        sb.append(", ");
        sb.append(Build.BRAND);
        sb.append(" ");
        sb.append(Build.DEVICE);
        sb.append(" ");
        sb.append("(");
        sb.append(Build.DISPLAY);
        sb.append(")");
        sb.setLength(Math.min(sb.length(), maxLen));
        return sb.toString();
    }

    /**
     * Fills placeholder identity data for fast allocation: a fixed first name, the device account
     * email or a fixed address, the phone number or " - ", and the locale currency, which may be
     * empty.
     */
    private void initDefaults(Context context)
    {
        firstName = "MetaTrader 5 Android Demo";
        email = getGoogleAccountEmail(context, "autologin@company.com");
        phone = getPhoneNumber(context, " - ");
        currency = getDefaultCurrency();
    }

    /**
     * Stored choice fields hold 0 for unset and are sent one lower, so employment 3 becomes EM=2
     * while 0 is omitted; a birthDate of 0 still sends BD=116444736000000000, since 11644473600
     * seconds times 10,000,000 is not negative.
     */
    private String buildContactInfo()
    {
        // milliseconds since 1970 to 100-ns ticks since 1601
        long t = (birthDate / 1000L + 11644473600L) * 10000000L;
        StringBuilder builder = new StringBuilder();
        appendField(builder, "FN", firstName);
        appendField(builder, "SN", lastName);
        appendField(builder, "MN", middleName);
        appendField(builder, "LN", language);
        appendField(builder, "CT", countryCode);
        appendField(builder, "TX", taxId);
        appendNumber(builder, "GN", gender);
        appendNumber(builder, "BD", t);
        appendNumber(builder, "EM", employment - 1);
        appendNumber(builder, "IN", industry - 1);
        appendNumber(builder, "ED", education - 1);
        appendNumber(builder, "WE", incomeSource - 1);
        appendNumber(builder, "AI", annualIncome);
        appendNumber(builder, "NW", netWorth);
        appendNumber(builder, "AD", annualDeposit);
        appendNumber(builder, "EXX", forexExperience - 1);
        appendNumber(builder, "EXC", cfdExperience - 1);
        appendNumber(builder, "EXF", futuresExperience - 1);
        appendNumber(builder, "EXS", stocksExperience - 1);
        return builder.toString();
    }

    /**
     * With clear true the defaults are null or 0, so keys absent from Settings empty the fields;
     * with clear false absent keys leave the current values, as tryNextServer needs to keep the
     * defaults from initDefaults.
     */
    private void loadFromSettings(boolean clear)
    {
        firstName = Settings.getString("name", clear ? (String)null : firstName);
        middleName = Settings.getString("middle_name", clear ? (String)null : middleName);
        lastName = Settings.getString("last_name", clear ? (String)null : lastName);
        language = Settings.getString("language", clear ? (String)null : language);
        gender = Settings.getInt("gender", clear ? 0 : gender);
        phone = Settings.getString("phone", clear ? (String)null : phone);
        email = Settings.getString("email", clear ? (String)null : email);
        zip = Settings.getString("zip", clear ? (String)null : zip);
        state = Settings.getString("state_name", clear ? (String)null : state);
        birthDate = Settings.getLong("birth_date", clear ? 0L : birthDate);
        city = Settings.getString("city", clear ? (String)null : city);
        address = Settings.getString("address", clear ? (String)null : address);
        country = Settings.getString("country", clear ? (String)null : country);
        taxId = Settings.getString("tax_id", clear ? (String)null : taxId);
        employment = Settings.getInt("employment", clear ? 0 : employment);
        industry = Settings.getInt("industry", clear ? 0 : industry);
        education = Settings.getInt("education", clear ? 0 : education);
        incomeSource = Settings.getInt("income_source", clear ? 0 : incomeSource);
        annualIncome = Settings.getLong("annual_income", clear ? 0L : annualIncome);
        netWorth = Settings.getLong("net_worth", clear ? 0L : netWorth);
        annualDeposit = Settings.getLong("annual_deposit", clear ? 0L : annualDeposit);
        forexExperience = Settings.getInt("forex_experience", clear ? 0 : forexExperience);
        cfdExperience = Settings.getInt("cfd_experience", clear ? 0 : cfdExperience);
        futuresExperience = Settings.getInt("futures_experience", clear ? 0 : futuresExperience);
        stocksExperience = Settings.getInt("stocks_experience", clear ? 0 : stocksExperience);
    }

    /**
     * Finds the cache entry whose hash equals the given one, then the first group with a matching
     * name in either the regular or the preliminary list; returns null when there is no hash,
     * entry or name match.
     */
    private ServerLabelInfo.Group findGroup(byte[] hash, String groupName, boolean regular)
    {
        if(serverGroups != null && hash != null)
        {
            for(int i = 0; i < serverGroups.size(); i++)
            {
                ServerGroupCache cache = serverGroups.get(i);
                if(cache != null && Arrays.equals(cache.hash, hash))
                {
                    ServerLabelInfo.Group[] groups = regular ? cache.regularGroups : cache.preliminaryGroups;
                    if(groups != null)
                    {
                        for(int j = 0; j < groups.length; j++)
                        {
                            ServerLabelInfo.Group g = groups[j];
                            if(g != null && TextUtils.equals(g.name, groupName))
                                return groups[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps a group event id to the hash of the server at that index; an id outside the array gives
     * null, which storeGroups ignores.
     */
    private byte[] getHashAt(ServerRecord[] records, int index)
    {
        if(records == null)
            return null;
        if(index >= 0 && index < records.length)
            return records[index].hash;
        return null;
    }

    /**
     * Returns the entry with an equal hash or appends a new one, so each hash appears at most once
     * in the list.
     */
    private ServerGroupCache findOrCreateCache(Vector<ServerGroupCache> cacheList, byte[] hash)
    {
        for(ServerGroupCache cache : cacheList)
        {
            if(Arrays.equals(cache.hash, hash))
                return cache;
        }

        ServerGroupCache cache = new ServerGroupCache();
        // The stored copy is truncated or zero-padded to 16 bytes, the length that allocate
        // requires of a server hash.
        cache.hash = Arrays.copyOf(hash, 16);
        cacheList.add(cache);
        return cache;
    }

    /**
     * A null hash means the answer could not be matched to a server, so nothing is cached and
     * pendingRequests is not counted down.
     */
    private void storeGroups(byte[] hash, ServerLabelInfo.Group[] groups, int accountId)
    {
        if(hash == null)
            return;

        if(groups == null)
            groups = new ServerLabelInfo.Group[0];

        // An empty answer falls back to the groups listed in the server's label info, if any,
        // before the split into regular and preliminary lists.
        if(groups.length == 0)
        {
            ServerLabelInfo info = ServersBase.getInstance().getLabelInfo(hash);
            if(info != null)
                groups = info.groups;
        }

        ServerGroupCache cache = findOrCreateCache(serverGroups, hash);
        cache.regularGroups = filterGroups(groups, true);
        cache.preliminaryGroups = filterGroups(groups, false);
        cache.accountId = accountId;

        // Each answer counts down the requests set by loadServers or applyServer. Event 48 is
        // published once all have answered: 1 when a cached server has preliminary groups, else 0.
        pendingRequests--;
        if(pendingRequests == 0)
            Publisher.publish(48, hasPreliminaryGroups() ? 1 : 0, 0);
    }

    /**
     * True as soon as any cached server has at least one preliminary group; also the value sent
     * with event 48.
     */
    private boolean hasPreliminaryGroups()
    {
        for(int i = 0; i < serverGroups.size(); i++)
        {
            ServerGroupCache cache = serverGroups.get(i);
            if(cache != null && cache.preliminaryGroups != null && cache.preliminaryGroups.length > 0)
                return true;
        }
        return false;
    }

    /**
     * pendingRequests is set before the request is sent, so the answers that storeGroups counts
     * down start from the list size; for three servers the third answer brings it to zero and
     * publishes event 48.
     */
    private void loadServers(List<ServerRecord> list)
    {
        pendingRequests = list.size();

        servers = new ServerRecord[list.size()];
        serverGroups.clear();
        for(int i = 0; i < servers.length; i++)
            servers[i] = (ServerRecord) list.get(i);

        AccountsBase.getInstance().accountsLoadGroups(list, 3);
    }

    /**
     * Compares hashes position by position, so the same servers in another order count as a
     * different list and are reloaded.
     */
    private boolean isSameServerList(List<ServerRecord> list)
    {
        if(servers == null || list == null || servers.length != list.size())
            return false;

        for(int i = 0; i < servers.length; i++)
        {
            if(!Arrays.equals(servers[i].hash, ((ServerRecord) list.get(i)).hash))
                return false;
        }

        return true;
    }

    /**
     * Outstanding group loads are cancelled first so late answers do not arrive for a list that
     * has been dropped.
     */
    private void clearServers()
    {
        AccountsBase.getInstance().accountsLoadGroupsCancel();

        serverGroups.clear();
        servers = null;
        pendingRequests = 0;
    }

    /**
     * Pops the last favorite, restores saved details over the defaults, and asks for that server's
     * groups; the groups answer continues in groupsListener, which selects a group and allocates.
     * For a list A, B, C pushed by addFavorites the favorites hold C, B, A, so A is tried first.
     */
    private boolean tryNextServer()
    {
        if(favorites.size() == 0)
            return false;

        server = (ServerRecord) favorites.get(favorites.size() - 1);
        favorites.remove(favorites.size() - 1);

        loadFromSettings(false);
        setRegistrationState(RegistrationState.AUTO_REGISTRATION);

        return applyServer(server, false);
    }

    /**
     * Runs only in SEND_REGISTRATION_MAIL; the mail is sent only with a result and a body, but the
     * body is cleared and the state returns to IDLE in every case.
     */
    private void sendRegistrationMail2()
    {
        if(registrationState != RegistrationState.SEND_REGISTRATION_MAIL)
            return;
        if(allocationResult != null && !TextUtils.isEmpty(mailBody))
            AccountsBase.getInstance().sendRegistrationMail(mailBody, allocationResult.login, personPhoto, addressPhoto);
        mailBody = null;
        setRegistrationState(RegistrationState.IDLE);
    }

    /**
     * Takes the server's default deposit and first leverage from its label info and clears the
     * chosen group, so a group must be chosen again for this server.
     */
    private boolean applyServer(ServerRecord record, boolean demo)
    {
        server = record;

        ServerLabelInfo info = ServersBase.getInstance().getLabelInfo(record.hash);
        if(info != null)
        {
            deposit = info.deposit;
            if(info.leverages != null && info.leverages.length > 0)
                leverage = info.leverages[0];
            groupName = null;
        }

        boolean loading = false;
        // With demo false the cache is replaced by this one server and one answer is expected; the
        // return value is whether that group request was started, and with demo true it is always
        // false.
        if(!demo)
        {
            serverGroups.clear();

            servers = new ServerRecord[1];
            servers[0] = record;
            pendingRequests = 1;

            loading = AccountsBase.getInstance().accountsLoadGroups(record.hash);
        }

        return loading;
    }

    /**
     * Runs the same state and field checks as allocate and sends the same data for verification
     * instead of allocation; it returns false when the checks fail or the call returns 0, and
     * otherwise clears the previous result.
     */
    private boolean sendVerifyInfo()
    {
        if((registrationState != RegistrationState.DEMO_REGISTRATION && registrationState != RegistrationState.REAL_REGISTRATION && registrationState != RegistrationState.AUTO_REGISTRATION && registrationState != RegistrationState.AUTO_ALLOC_ON_SERVER) || allocationPending)
            return false;

        AccountsBase base = AccountsBase.getInstance();
        if(server == null || server.hash.length != 16 || leverage < 0 || deposit < 0 || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(email) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(groupName) || TextUtils.isEmpty(server.company))
            return false;

        String name = join(firstName, " ", lastName);
        String deviceInfo = buildDeviceInfo(62);
        String camp = Settings.getString("Preferential.UtmCampaign", (String)null);
        String leadsource = Settings.getString("Preferential.UtmSource", (String)null);
        base.setCampaign(camp);
        base.setLeadsource(leadsource);

        String contactInfo = buildContactInfo();
        byte[] photos = registrationState == RegistrationState.DEMO_REGISTRATION ? null : buildDocuments();

        // Without a country set, the locale's English country name is passed through
        // Terminal.getStatusText and sent only if LocaleFormatter accepts it, otherwise an empty
        // string is sent.
        String lang = country;
        if(TextUtils.isEmpty(lang))
        {
            lang = LocaleFormatter.getLocale().getDisplayCountry(Locale.ENGLISH);
            lang = Terminal.getStatusText(lang);
            if(!LocaleFormatter.isValidCountry(lang))
                lang = "";
        }

        Journal.debug("start account allocation");
        if(base.accountsCallForVerifyInfo(server.hash, deviceInfo, name, phone, email, groupName, leverage, deposit, LocaleFormatter.getLanguageId(), getServerIndex(server.hash), lang, zip, state, city, address, photos, contactInfo) == 0)
            return false;

        allocationResult = null;
        allocationStatus = 0;

        return true;
    }

    /**
     * Collects servers matching each saved favorite name; when none match, it falls back to the
     * one built-in demo name.
     */
    public static List<ServerRecord> loadDemoServers()
    {
        List<ServerRecord> list = new ArrayList<ServerRecord>(1);
        ServersBase base = ServersBase.getInstance();
        List<String> names = ServersBase.getFavorites();
        if(names != null)
        {
            for(String name : names)
                base.filter(name, list, true);
        }
        if(list.size() == 0)
            base.filter("SyroNix-Demo", list, true);

        return list;
    }

    /**
     * Called first with loadServersIfNeeded true and, after a label update, again from
     * fastAllocListener with false, so labels are requested at most once per attempt; a false
     * return in that waiting case leaves the state at FAST_ALLOC.
     */
    private boolean fastAllocate(boolean loadServersIfNeeded, Context context)
    {
        if(!isCampaignChecked())
            return false;

        // When the feature is disabled, the referral phase runs instead and no allocation starts.
        if(!FeatureFlags.isEnabled())
        {
            ReferralApi.getInstance(context).processReferralPhase();
            return false;
        }

        List<ServerRecord> list = loadDemoServers();
        if(list.size() > 0)
        {
            addFavorites(list);
        }
        else
        {
            ServersBase base = ServersBase.getInstance();
            list = new ArrayList<ServerRecord>(1);
            // The fallback must resolve to exactly one server, which is placed at the bottom of
            // the stack so any servers added below are tried before it.
            if(!base.filter("SyroNix-Demo", list, true) || list.size() != 1 || list.get(0) == null)
                return false;

            favorites.clear();
            favorites.add(list.get(0));

            // With a favorites list present, every known server is queued; if none is known yet,
            // the label update time is reset to 0 to force a reload, and the method waits for
            // event 44.
            if(ServersBase.getFavorites() != null)
            {
                list.clear();
                if(base.filter(null, list, true) && !list.isEmpty())
                {
                    addFavorites(list);
                }
                else if(loadServersIfNeeded)
                {
                    Journal.debug("Favorites: waiting for labels");

                    Settings.set("WhiteLabels.LastUpdate", 0L);
                    ReferralApi.loadWhiteLabels(true, false);
                    return false;
                }
            }
        }

        // Starts the first group request; if no server could be started, the attempt is abandoned
        // and the callback is told.
        if(tryNextServer())
            return true;

        Journal.debug("Favorites: waiting for labels - still no valid servers, give up");
        failAllocation();
        return false;
    }

    /**
     * Resets the registration and reports the failure. The callback fires once and is cleared, so a
     * later failure cannot report again.
     */
    private void failAllocation()
    {
        reset();
        if(callback != null)
        {
            callback.onAllocationFailed();
            callback = null;
        }
    }

    /**
     * A new list starts a full group load, and the answers will publish event 48; for the same
     * list, event 48 is published at once with 1 when preliminary groups are cached, or with 0
     * only when no answers are still pending.
     */
    public boolean updateServers(List<ServerRecord> list)
    {
        if(list == null || list.size() == 0)
            return false;

        if(!isSameServerList(list))
        {
            loadServers(list);
            return true;
        }

        if(hasPreliminaryGroups())
        {
            Publisher.publish(48, 1, 0);
            return true;
        }

        if(pendingRequests == 0)
            Publisher.publish(48, 0, 0);

        return true;
    }

    /**
     * Any registration other than a demo or fast allocation in progress is reset first; the server
     * is applied with demo true, so groups are loaded for the whole list, and only when it differs
     * from the loaded one.
     */
    public boolean startDemoRegistration(List<ServerRecord> list)
    {
        if(list == null || list.size() == 0)
            return false;

        if(registrationState != RegistrationState.IDLE && registrationState != RegistrationState.DEMO_REGISTRATION && registrationState != RegistrationState.FAST_ALLOC)
        {
            reset();
        }

        setRegistrationState(RegistrationState.DEMO_REGISTRATION);
        applyServer(list.get(0), true);
        favorites.clear();

        if(!isSameServerList(list))
            loadServers(list);

        return true;
    }

    /**
     * Same flow as startDemoRegistration but for real accounts; favorites are cleared, so a failed
     * allocation has no further server to try.
     */
    public boolean startRealRegistration(List<ServerRecord> list)
    {
        if(list == null || list.size() == 0)
            return false;

        if(registrationState != RegistrationState.IDLE && registrationState != RegistrationState.REAL_REGISTRATION && registrationState != RegistrationState.FAST_ALLOC)
        {
            reset();
        }

        setRegistrationState(RegistrationState.REAL_REGISTRATION);
        applyServer(list.get(0), true);

        if(!isSameServerList(list))
            loadServers(list);

        favorites.clear();

        return true;
    }

    public int getAllocationStatus() { return allocationStatus; }

    public DemoResultRecord getAllocationResult() { return allocationResult; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address;}

    public void setAddressPhoto(byte[] photo)
    {
        if(photo == null)
        {
            addressPhoto = null;
            return;
        }
        addressPhoto = photo;
    }

    public long getAnnualDeposit(){ return annualDeposit; }

    public void setAnnualDeposit(long annualDeposit) { this.annualDeposit = annualDeposit; }

    public long getAnnualIncome() {return annualIncome; }

    public void setAnnualIncome(long annualIncome) { this.annualIncome = annualIncome; }

    public long getBirthDate() { return birthDate; }

    public void setBirthDate(long timestamp) { this.birthDate = timestamp; }

    public int getCfdExperience() { return cfdExperience; }

    public void setCfdExperience(int cfdExperience) { this.cfdExperience = cfdExperience; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getCountry() { return country; }

    public String getCountryCode() { return countryCode; }

    public void setCountry(String text) { this.country = text; }

    public int getDeposit() { return deposit; }

    public void setDeposit(int deposit) { this.deposit = deposit; }

    public int getEducation() { return education; }

    public void setEducation(int education) { this.education = education; }

    public int getEmployment() { return employment; }

    public void setEmployment(int employment) { this.employment = employment; }

    public int getForexExperience() { return forexExperience; }

    public void setForexExperience(int forexExperience) { this.forexExperience = forexExperience; }

    public void setFuturesExperience(int futuresExperience) { this.futuresExperience = futuresExperience; }

    public int getFuturesExperience() { return futuresExperience; }

    public void setGender(int gender) { this.gender = gender;}

    public int getGender() { return gender; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public String getGroupName() { return groupName; }

    public void setIncomeSource(int incomeSource) { this.incomeSource = incomeSource; }

    public int getIncomeSource() { return incomeSource; }

    public void setIndustry(int industry) { this.industry = industry; }

    public int getIndustry() { return industry; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getLastName() { return lastName; }

    public void setLanguage(String language) { this.language = language;}

    public String getLanguage() { return language; }

    public void setLeverage(int leverage) { this.leverage = leverage; }

    public int getLeverage() { return leverage; }

    public void setAllocMode(int allocMode) { this.allocMode = allocMode; }

    public void setEmail(String email) { this.email = email; }

    public String getEmail() { return email; }

    public void setMiddleName(String middleName) { this.middleName = middleName; }

    public String getMiddleName() { return middleName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getFirstName() { return firstName; }

    public void setNetWorth(long netWorth) { this.netWorth = netWorth; }

    public long getNetWorth() { return netWorth; }

    public void setPersonPhoto(byte[] photo)
    {
        if(photo == null)
        {
            personPhoto = null;
            return;
        }
        personPhoto = photo;
    }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    /**
     * Accepts the given record only if a loaded server has the same hash; the given object, not
     * the stored one, becomes the current server.
     */
    public boolean selectServer(ServerRecord serv)
    {
        if(serv == null || servers == null)
            return false;

        for(ServerRecord server : servers)
        {
            if(Arrays.equals(server.hash, serv.hash))
            {
                this.server = serv;
                return true;
            }
        }
        return false;
    }

    public ServerRecord getServer() { return server; }

    /**
     * Returns the cached regular or preliminary groups for the hash, or null when that server has
     * not been cached yet.
     */
    public ServerLabelInfo.Group[] getGroups(byte[] hash, boolean regular)
    {
        for(int i = 0; i < serverGroups.size(); i++)
        {
            ServerGroupCache cache = serverGroups.get(i);
            if(Arrays.equals(hash, cache.hash))
                return regular ? cache.regularGroups : cache.preliminaryGroups;
        }
        return null;
    }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public int getStocksExperience() { return stocksExperience; }

    public void setStocksExperience(int stocksExperience) { this.stocksExperience = stocksExperience; }

    public String getTaxId() { return taxId; }

    public void setTaxId(String taxId) { this.taxId = taxId; }

    public String getZip() { return zip; }

    public void setZip(String zip) { this.zip = zip; }

    /**
     * Stored as given and passed to accountsAllocate; no ordering between the two is checked.
     */
    public void setAllocLimits(long min_limit, long max_limit)
    {
        allocLimitMin = min_limit;
        allocLimitMax = max_limit;
    }

    /**
     * Allowed only from IDLE or DEMO_REGISTRATION; the callback is stored before fastAllocate so a
     * failure inside that call can already be reported.
     */
    public boolean startAllocation(AllocationCallback allocCallback, Context context)
    {
        if(registrationState != RegistrationState.IDLE && registrationState != RegistrationState.DEMO_REGISTRATION)
            return false;

        setRegistrationState(RegistrationState.FAST_ALLOC);
        initDefaults(context);

        callback = allocCallback;
        return fastAllocate(true, context);
    }

    /**
     * Order matters: clearServers cancels group loads before the cache is emptied, and fields are
     * emptied from Settings before the phone number has its spaces removed.
     */
    public void reset()
    {
        allocationPending = false;
        favorites.clear();
        clearServers();
        loadFromSettings(true);

        allocationResult = null;
        allocationStatus = 0;
        if(phone != null)
            phone = phone.replace(" ", "");

        setRegistrationState(RegistrationState.IDLE);
    }

    /**
     * Only in a registration or allocation state; the last result is cleared even when nothing is
     * pending, but the request is cancelled and everything reset only when one is pending, which
     * is the only case returning true.
     */
    public boolean cancelAllocation() {
        if(registrationState != RegistrationState.DEMO_REGISTRATION && registrationState != RegistrationState.REAL_REGISTRATION
                && registrationState != RegistrationState.ALLOC_ON_SERVER && registrationState != RegistrationState.AllOC_PRELIMINARY)
            return false;

        allocationStatus = 0;
        allocationResult = null;
        if(!allocationPending)
            return false;

        AccountsBase.getInstance().accountsAllocationCancel();
        reset();

        return true;
    }

    /**
     * Returns the account id that arrived with this server's groups answer, or 0 when the server
     * is not cached.
     */
    public int getServerIndex(byte[] hash)
    {
        for(int i = 0; i < serverGroups.size(); i++)
        {
            ServerGroupCache cache = serverGroups.get(i);
            if(Arrays.equals(hash, cache.hash))
                return cache.accountId;
        }
        return 0;
    }

    /**
     * Concatenates the preliminary groups of every cached server in cache order; returns null if
     * any cache has no preliminary list yet, and an empty array when nothing is cached.
     */
    public ServerLabelInfo.Group[] getAllGroups(ServerRecord record)
    {
        if(record == null)
            return null;

        int cnt = 0;
        for(int i = 0; i < serverGroups.size(); i++)
        {
            ServerGroupCache cache = serverGroups.get(i);
            if(cache.preliminaryGroups == null)
                return null;

            cnt += cache.preliminaryGroups.length;
        }

        ServerLabelInfo.Group[] result = new ServerLabelInfo.Group[cnt];

        int pos = 0;
        for(int i = 0; i < serverGroups.size(); i++)
        {
            ServerGroupCache cache = serverGroups.get(i);
            for(int j = 0; j < cache.preliminaryGroups.length; j++)
                result[pos + j] = cache.preliminaryGroups[j];

            pos += cache.preliminaryGroups.length;
        }
        return result;
    }

    /**
     * Sends the allocation request and, only when it is accepted, moves to the given state; the
     * answer arrives later in allocationListener.
     */
    private boolean allocate(RegistrationState state)
    {
        if((registrationState != RegistrationState.DEMO_REGISTRATION && registrationState != RegistrationState.REAL_REGISTRATION && registrationState != RegistrationState.AUTO_REGISTRATION && registrationState != RegistrationState.AUTO_ALLOC_ON_SERVER) || allocationPending)
            return false;

        AccountsBase base = AccountsBase.getInstance();
        // Missing required data publishes event 1038 and stops; the hash must be 16 bytes long,
        // and leverage and deposit must not be negative.
        if(server == null || server.hash.length != 16 || leverage < 0 || deposit < 0 || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(email) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(groupName) || TextUtils.isEmpty(server.company))
        {
            Publisher.publish(1038);
            return false;
        }

        // For a real registration the group is looked up among the preliminary groups; allocation
        // stops without an event only when that group is found, requires documents, and one of the
        // two photos is missing.
        if(registrationState == RegistrationState.REAL_REGISTRATION)
        {
            ServerLabelInfo.Group group = findGroup(server.hash, groupName, false);
            if(group == null || !group.requireDocuments() || addressPhoto != null && personPhoto != null)
            {
                // proceed
            }
            else
            {
                return false;
            }
        }

        String name = join(firstName, " ", lastName);
        String deviceInfo = buildDeviceInfo(62);
        String camp = Settings.getString("Preferential.UtmCampaign", (String)null);
        String leadsource = Settings.getString("Preferential.UtmSource", (String)null);
        base.setCampaign(camp);
        base.setLeadsource(leadsource);

        String contactInfo = buildContactInfo();
        byte[] photos = registrationState == RegistrationState.DEMO_REGISTRATION ? null : buildDocuments();

        String lang = country;
        if(TextUtils.isEmpty(lang))
        {
            lang = LocaleFormatter.getLocale().getDisplayCountry(Locale.ENGLISH);
            lang = Terminal.getStatusText(lang);
            if(!LocaleFormatter.isValidCountry(lang))
                lang = "";
        }

        Journal.debug("start account allocation");
        int retval = base.accountsAllocate(server.hash, deviceInfo, name, phone, email, groupName, leverage, deposit, LocaleFormatter.getLanguageId(), getServerIndex(server.hash), lang, zip, this.state, city, address, photos, contactInfo, allocLimitMin, allocLimitMax, allocMode);

        // Any positive return means a request is out; 0 or a negative value leaves nothing pending
        // and the state unchanged.
        allocationPending = retval > 0;
        if(!allocationPending)
            return false;

        allocationResult = null;
        allocationStatus = 0;
        mailPending = retval == 2;

        // The mail body is built only for a real registration whose allocate call returned 2; it
        // is sent later by sendRegistrationMail2.
        if(mailPending && registrationState == RegistrationState.REAL_REGISTRATION)
        {
            mailBody = null;
            mailBody = "<HTML><BODY><PRE style=\"white-space:pre-wrap;\">" + "Name: " + name + "\r\nPhone: " + phone + "\r\nEmail: " + email + "</PRE></BODY></HTML>";
        }

        setRegistrationState(state);

        return true;
    }

    /**
     * A real registration allocates into the preliminary state, a demo registration into
     * ALLOC_ON_SERVER; both refuse while a request is pending.
     */
    public boolean allocateForRegistration()
    {
        if(registrationState != RegistrationState.DEMO_REGISTRATION && registrationState != RegistrationState.REAL_REGISTRATION)
            return false;
        if(allocationPending)
            return false;

        if(registrationState == RegistrationState.REAL_REGISTRATION)
            return allocate(RegistrationState.AllOC_PRELIMINARY);

        return allocate(RegistrationState.ALLOC_ON_SERVER);
    }

    /**
     * Only from the demo or real registration states; sendVerifyInfo does the remaining checks.
     */
    public boolean sendVerification()
    {
        if(registrationState != RegistrationState.DEMO_REGISTRATION && registrationState != RegistrationState.REAL_REGISTRATION)
            return false;

        return sendVerifyInfo();
    }

    /**
     * Pushes entries last to first and skips nulls, so tryNextServer, which pops from the end,
     * tries them in list order.
     */
    private void addFavorites(List<ServerRecord> list)
    {
        for(int i = list.size() - 1; i >= 0; i--)
        {
            if(list.get(i) != null)
                favorites.add(list.get(i));
        }
    }

    /**
     * The UI refresh runs before the new state is set, and event 1028 is published after it on
     * every call, even when the state does not change.
     */
    private void setRegistrationState(RegistrationState state)
    {
        UiRefresh.refresh();
        registrationState = state;
        Publisher.publish(1028);
    }

    public RegistrationState getRegistrationState() { return registrationState; }

    /**
     * Set by startAllocation and cleared by failAllocation after its single call; a successful
     * allocation does not call it.
     */
    private AllocationCallback callback = null;

    /**
     * Event 44 resumes a fast allocation that was waiting for labels, only while the state is
     * still FAST_ALLOC, and without requesting labels again.
     */
    private final EventListener fastAllocListener = new EventListener()
    {
        @Override
        public void onEvent(int id, int notifyCode, Object object)
        {
            if(registrationState == RegistrationState.FAST_ALLOC)
            {
                fastAllocate(false, context);
            }
        }
    };

    /**
     * Handles a groups answer: the event id is the index of the server in the servers array, and
     * the notify code is stored as that server's account id.
     */
    private final EventListener groupsListener = new EventListener()
    {
        @Override
        public void onEvent(int id, int notifyCode, Object object)
        {
            if(object instanceof ServerLabelInfo.Group[])
                storeGroups(getHashAt(servers, id), (ServerLabelInfo.Group[]) object, notifyCode);

            // During automatic registration, the regular groups of the current server are
            // gathered, one is chosen for the currency and country, and allocation starts; if that
            // fails, the next favorite is tried, and only when none is left is the attempt failed.
            if(registrationState == RegistrationState.AUTO_REGISTRATION)
            {
                List<ServerLabelInfo.Group> groups = new ArrayList<ServerLabelInfo.Group>();
                for(ServerGroupCache cache : serverGroups)
                {
                    if(server != null && Arrays.equals(cache.hash, server.hash) && cache.regularGroups != null)
                        groups.addAll(Arrays.asList(cache.regularGroups));
                }

                groupName = new GroupSelector().select(groups, currency, Terminal.getCountryCode());

                if(!allocate(RegistrationState.AUTO_ALLOC_ON_SERVER) && !tryNextServer())
                    failAllocation();
            }

            // Published after every groups answer, whatever the state, so listeners can refresh
            // their group lists.
            Publisher.publish(1028);
        }
    };

    /**
     * The first argument is the status: 0 means success when a result with a login above 0 is
     * available; any other status clears the result.
     */
    private final EventListener allocationListener = new EventListener()
    {
        @Override
        public void onEvent(int status, int notifyCode, Object object)
        {
            allocationPending = false;

            allocationStatus = status;
            if(status == 0)
                allocationResult = AccountsBase.getInstance().accountsAllocationResult();
            else
                allocationResult = null;

            boolean success = status == 0 && allocationResult != null && allocationResult.login > 0L;
            // A failed preliminary allocation goes straight to IDLE; any other failure tries the
            // next favorite first, which leaves the state at AUTO_REGISTRATION if one starts, and
            // goes to IDLE if none is left.
            if(!success && (registrationState == RegistrationState.AllOC_PRELIMINARY || !tryNextServer()))
            {
                setRegistrationState(RegistrationState.IDLE);
            }
            else if(success)
            {
                if(success && server != null)
                {
                    Finteza.setReferrer(server.company, server.website, server.fintezaFlags);
                    if(allocationResult != null)
                    {
                        String masterSite = server.fintezaMasterSite;
                        if(!TextUtils.isEmpty(masterSite))
                            Finteza.applyAccountReferrer(server.company, masterSite);

                        TerminalNetwork.fillAccountInfo(String.valueOf(allocationResult.login), server.name);
                        // Referral reporting happens only for a login and server pair that differs
                        // from the last one remembered, and it reports a preliminary account when
                        // the state is AllOC_PRELIMINARY and a demo account otherwise.
                        if(isAccountChanged(allocationResult.login, server.name))
                        {
                            if(registrationState != RegistrationState.AllOC_PRELIMINARY)
                                ReferralApi.reportAccountDemo();
                            else
                                ReferralApi.reportAccountPreliminary();

                            rememberAccount(allocationResult.login, server.name);
                        }
                        // The fast allocation has no result screen: its account is connected here,
                        // with its password saved, as the result screen's Ready does.
                        if(registrationState == RegistrationState.AUTO_ALLOC_ON_SERVER && Terminal.peekInstance() != null)
                            Terminal.peekInstance().networkConnect2(allocationResult.login, server.hash, allocationResult.masterPassword, null, true);
                    }
                }

                // After success, a preliminary allocation waits in SEND_REGISTRATION_MAIL when
                // allocate returned 2; every other case returns to IDLE.
                if(registrationState != RegistrationState.AllOC_PRELIMINARY)
                {
                    setRegistrationState(RegistrationState.IDLE);
                }
                else if(mailPending)
                {
                    setRegistrationState(RegistrationState.SEND_REGISTRATION_MAIL);
                }
                else
                {
                    setRegistrationState(RegistrationState.IDLE);
                }
            }
        }
    };

    /**
     * Event 1 with id 4 triggers the registration mail, but only while a preliminary allocation is
     * waiting in SEND_REGISTRATION_MAIL.
     */
    private final EventListener mailListener = new EventListener()
    {
        @Override
        public void onEvent(int id, int notifyCode, Object object)
        {
            if(id == 4 && registrationState == RegistrationState.SEND_REGISTRATION_MAIL)
                sendRegistrationMail2();
        }
    };

    /**
     * Called at most once per startAllocation, when fast allocation finds no server it can start.
     */
    public interface AllocationCallback { void onAllocationFailed(); }
}
