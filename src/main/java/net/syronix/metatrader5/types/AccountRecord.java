/*
 * Holds one saved trading account's details and passes them between Android components as a
 * Parcelable. One constructor takes every value as an argument and substitutes a default name for
 * unnamed demo accounts. The other constructor rebuilds the record from a Parcel, reading fields
 * in exactly the order writeToParcel writes them. The private rights bitmask is exposed only
 * through three flag checks, and email is the only field that can change after construction.
 */
package net.syronix.metatrader5.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.syronix.tools.Keep;

@Keep
public class AccountRecord implements Parcelable {
    public static final String DEFAULT_DEMO_ACCOUNT_NAME = "MetaTrader 5 Android Demo";
    public static final int USER_PASSWORD_MAIN = 0;
    public static final int USER_PASSWORD_INVESTOR = 1;

    /**
     * Each right is a single bit tested on its own with a bitwise AND; for example, rights 0x208
     * makes isInvestor and isReadOnly true while isTradeDisabled stays false.
     */
    private static final long USER_RIGHT_INVESTOR = 0x8;
    private static final long USER_RIGHT_READ_ONLY = 0x200;
    private static final long USER_RIGHT_TRADE_DISABLED = 0x4;

    public final String name;
    public final long login;
    public final boolean hasPassword;
    public final String server;
    public final byte[] serverHash;
    public final long lastAccess;
    public final boolean demo;
    private final long rights;
    public final boolean contest;
    public final boolean preliminary;
    public final boolean real;
    public final boolean hasCertificate;
    public final boolean hasCertPassword;
    public final String company;
    public final String currency;
    public final double deposit;
    public final byte currencyDigits;
    public final int leverage;
    
    /**
     * Not final, unlike every other field, so it can be reassigned after construction; it is
     * written last to the parcel.
     */
    public String email;

    public static final Creator<AccountRecord> CREATOR = new Creator<AccountRecord>() {
        @Override
        public AccountRecord createFromParcel(Parcel in) {
            return new AccountRecord(in);
        }

        @Override
        public AccountRecord[] newArray(int size) {
            return new AccountRecord[size];
        }
    };
    
    /**
     * Reads the demo field, so it must run after demo is assigned. A null or empty name becomes
     * the default only for demo accounts; for non-demo accounts it is returned unchanged, and null
     * stays null.
     */
    private String prepareAccountName(String name){
    	if (TextUtils.isEmpty(name) && demo)
    		return DEFAULT_DEMO_ACCOUNT_NAME;
    	
    	return name;
    }
    
    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only plain values, with no file descriptors.
        return 0;
    }

    public boolean isInvestor() {
        return (rights & USER_RIGHT_INVESTOR) != 0;
    }

    public boolean isReadOnly() {
        return (rights & USER_RIGHT_READ_ONLY) != 0;
    }

    public boolean isTradeDisabled() {
        return (rights & USER_RIGHT_TRADE_DISABLED)!= 0;
    }

    @Override
    public String toString(){
        return name;
    }
    
    //parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeLong(login);
        out.writeByte(hasPassword ? (byte)1 : 0);
        out.writeString(server);
        out.writeByteArray(serverHash);
        out.writeLong(lastAccess);
        out.writeByte(demo ? (byte)1 : 0);
        out.writeLong(rights);
        out.writeByte(contest ? (byte) 1 : 0);
        out.writeByte(preliminary ? (byte) 1 : 0);
        out.writeByte(real ? (byte) 1 : 0);
        out.writeByte(hasCertificate ? (byte) 1 : 0);
        out.writeByte(hasCertPassword ? (byte) 1 : 0);
        out.writeString(company);
        out.writeString(currency);
        out.writeDouble(deposit);
        out.writeByte(currencyDigits);
        out.writeInt(leverage);
        out.writeString(email);
    }

    @Keep
    private AccountRecord(String name, long login, boolean hasPassword, boolean hasCertificate, boolean hasCertPassword, String server, byte[] serverHash, long lastAccess, boolean demo, long rights, boolean contest, boolean preliminary, boolean real, String company, String currency, double deposit, byte currencyDigits, int leverage, String email) {
        this.login = login;
        this.hasPassword = hasPassword;
        this.server = server;
        this.serverHash = serverHash;
        this.lastAccess = lastAccess;
        this.demo = demo;
        this.rights = rights;
        this.contest = contest;
        this.preliminary = preliminary;
        this.real = real;
        this.hasCertificate = hasCertificate;
        this.hasCertPassword = hasCertPassword;
        this.company = company;
        this.currency = currency;
        this.deposit = deposit;
        this.currencyDigits = currencyDigits;
        this.leverage = leverage;
        this.email = email;

        // Assigned last because prepareAccountName reads this.demo; called earlier, it would see
        // demo still false and never apply the default.
        this.name = prepareAccountName(name);
    }

    private AccountRecord(Parcel in) {
        // The name is read as written, because the demo default was already applied before the
        // record was parcelled.
        name = in.readString();
        login = in.readLong();
        // Booleans come back true only for the byte value 1 that writeToParcel uses.
        hasPassword = in.readByte() == 1;
        server = in.readString();
        serverHash = in.createByteArray();
        lastAccess = in.readLong();
        demo = in.readByte() == 1;
        rights = in.readLong();
        contest = in.readByte() == 1;
        preliminary = in.readByte() == 1;
        real = in.readByte() == 1;
        hasCertificate = in.readByte() == 1;
        hasCertPassword = in.readByte() == 1;
        company = in.readString();
        currency = in.readString();
        deposit = in.readDouble();
        currencyDigits = in.readByte();
        leverage = (short)in.readInt();
        email = in.readString();
    }
}
