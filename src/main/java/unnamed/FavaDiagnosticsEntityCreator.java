/*
 * Rebuilds a FavaDiagnosticsEntity from a safe-parcel. It reads the object header to find the end
 * offset, then loops over tagged fields by id. Ids 1 and 3 are read as ints and id 2 as a string.
 * Any other id is skipped, so fields it does not know cannot stop the read.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPosition = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults (0, null, 0) stay in place for any field absent from the parcel.
        int diagnosticsCode = 0;
        String diagnosticsMessage = null;
        int errorCode = 0;

        while (parcel.dataPosition() < endPosition) {
            int headerPosition = SafeParcelReader.readHeader(parcel);
            int fieldType = SafeParcelReader.getFieldId(headerPosition);

            if (fieldType == 1) {
                diagnosticsCode = SafeParcelReader.readInt(parcel, headerPosition);
            } else if (fieldType == 2) {
                diagnosticsMessage = SafeParcelReader.createString(parcel, headerPosition);
            } else if (fieldType == 3) {
                errorCode = SafeParcelReader.readInt(parcel, headerPosition);
            } else {
                SafeParcelReader.skipUnknownField(parcel, headerPosition);
            }
        }

        // Throws if reading did not stop exactly at the end offset from the header, so a malformed
        // parcel is rejected.
        SafeParcelReader.ensureAtEnd(parcel, endPosition);
        return new FavaDiagnosticsEntity(diagnosticsCode, diagnosticsMessage, errorCode);
    }

    @Override
    public final Object[] newArray(int size) {
        // Array factory required by Parcelable.Creator; every element starts as null.
        return new FavaDiagnosticsEntity[size];
    }
}
