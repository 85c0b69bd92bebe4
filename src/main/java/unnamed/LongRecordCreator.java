/*
 * Reads a parcel object whose only field it keeps is id 1, a long, skips all other fields, and
 * wraps the value in zzy.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.zzy;

/** Creates zzy instances from a parcel */
public final class LongRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the position just past this object; the loop reads field headers until it gets
        // there.
        int end = ParcelReader.validateObjectHeader(parcel);
        long value = 0L;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(header) != 1) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                // If field 1 occurs twice the last value wins; if it is absent the value stays 0.
                value = ParcelReader.readLong(parcel, header);
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        return new zzy(value);
    }

    @Override
    public final Object[] newArray(int arrayLength) {
        return new zzy[arrayLength];
    }
}
