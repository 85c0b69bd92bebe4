/*
 * Rebuilds a SourceDirectTransferResult from a parcel by reading tagged fields up to the object's
 * end offset. Field 1 is a Status, field 2 an int, and other ids are skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fido.sourcedevice.SourceDirectTransferResult;

public final class SourceDirectTransferResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelReader.beginRead(parcel);
        // Defaults used when a field is absent: 0 for the int and null for the status.
        int n = 0;
        Status status = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            final int fieldHeader = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(fieldHeader)) {
                default: {
                    ParcelReader.skipField(parcel, fieldHeader);
                    break;
                }
                case 1: {
                    status = ParcelReader.readParcelable(parcel, fieldHeader, Status.CREATOR);
                    break;
                }
                case 2: {
                    n = ParcelReader.readInt(parcel, fieldHeader);
                    break;
                }
            }
        }
        // Checks that reading ended at the object's end offset before the result is constructed.
        ParcelReader.endRead(parcel, validateObjectHeader);
        return new SourceDirectTransferResult(status, n);
    }

    @Override
    public final Object[] newArray(int n) {
        return new SourceDirectTransferResult[n];
    }
}
