/*
 * Rebuilds a zag from a safe-parcel. It reads field headers until the object's end position,
 * taking field 1 as a string list and field 2 as a string, and skips any other id. Fields absent
 * from the parcel stay null, and if an id repeats, the last value read wins.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

public final class ListStringCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int k = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList<String> list = null;
        String g = null;
        while (parcel.dataPosition() < k) {
            int B = SafeParcelReader.readHeader(parcel);
            int u = SafeParcelReader.getFieldId(B);
            if (u != 1) {
                if (u != 2) {
                    SafeParcelReader.skipUnknownField(parcel, B);
                } else {
                    g = SafeParcelReader.createString(parcel, B);
                }
            } else {
                list = SafeParcelReader.createStringList(parcel, B);
            }
        }
        // Checks that reading stopped exactly at the object's end position, so a malformed length
        // is detected here.
        SafeParcelReader.ensureAtEnd(parcel, k);
        return new zag(list, g);
    }

    @Override
    public final Object[] newArray(int i) {
        // Supplies a typed array for Parcelable array deserialization.
        return new zag[i];
    }
}
