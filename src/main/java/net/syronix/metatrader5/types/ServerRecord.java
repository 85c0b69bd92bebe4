/*
 * Holds one server entry as final fields and moves it across Android Parcel boundaries.
 * writeToParcel writes the fields in a fixed order, with the demo flag as a byte and the 16-byte
 * hash last. CREATOR reads them back in exactly that order, so the two sequences must always
 * change together. The hash is not a constructor argument: it is filled in place after the object
 * is built.
 */
package net.syronix.metatrader5.types;

import android.os.Parcel;
import android.os.Parcelable;

import net.syronix.tools.Keep;

@Keep
public class ServerRecord implements Parcelable {
    public final String name;
    public final String company;
    public final String icon;
    public final String website;
    public final String fintezaMasterSite;
    public final long time;
    public final int ping;
    public final boolean demoEnable;
    public final int fintezaFlags;
    public final byte accounts;

    /**
     * Always 16 bytes. Parcel.readByteArray fills it in place and throws if the parcelled array
     * has a different length.
     */
    @Keep
    public final byte[] hash = new byte[16];

    public static final Creator<ServerRecord> CREATOR = new Creator<ServerRecord>() {
        @Override
        public ServerRecord createFromParcel(Parcel in) {
            String name = in.readString();
            String company = in.readString();
            String icon = in.readString();
            byte accounts = in.readByte();
            int ping = in.readInt();
            long time = in.readLong();
            String website = in.readString();
            // The flag travels as a byte; any non-zero value reads back as true.
            boolean demoEnable = in.readByte() != 0;
            int fintezaFlags = in.readInt();
            String fintezaMasterSite = in.readString();
            ServerRecord record = new ServerRecord(name, company, icon, accounts, ping, time, website,
                    demoEnable, fintezaFlags, fintezaMasterSite);
            // The hash is read last, into the zeroed array the constructor left untouched,
            // matching the final write in writeToParcel.
            in.readByteArray(record.hash);
            return record;
        }

        @Override
        public ServerRecord[] newArray(int size) {
            return new ServerRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The string form is only the server name.
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must mirror createFromParcel, which is not the declaration order:
        // accounts, ping and time come before website.
        dest.writeString(name);
        dest.writeString(company);
        dest.writeString(icon);
        dest.writeByte(accounts);
        dest.writeInt(ping);
        dest.writeLong(time);
        dest.writeString(website);
        dest.writeByte((byte)(demoEnable ? 1 : 0));
        dest.writeInt(fintezaFlags);
        dest.writeString(fintezaMasterSite);
        dest.writeByteArray(hash);
    }

    /**
     * Takes every field except hash, which stays zeroed until createFromParcel fills it.
     */
    private ServerRecord(String name, String company, String icon, byte accounts, int ping, long time,
                         String website, boolean demoEnable, int fintezaFlags, String fintezaMasterSite) {
        this.name = name;
        this.company = company;
        this.icon = icon;
        this.time = time;
        this.ping = ping;
        this.accounts = accounts;
        this.website = website;
        this.demoEnable = demoEnable;
        this.fintezaFlags = fintezaFlags;
        this.fintezaMasterSite = fintezaMasterSite;
    }
}
