package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

/**
 * Rebuilds a FavaDiagnosticsEntity from a parcel of id-tagged fields.
 */
public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPosition = ParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: zero codes and a null message.
        int diagnosticsCode = 0;
        String diagnosticsMessage = null;
        int errorCode = 0;

        // Fields may arrive in any order. Unknown ids are skipped, so extra fields do not break
        // reading.
        while (parcel.dataPosition() < endPosition) {
            int headerPosition = ParcelReader.readHeader(parcel);
            int fieldType = ParcelReader.getFieldId(headerPosition);

            if (fieldType == 1) {
                diagnosticsCode = ParcelReader.readInt(parcel, headerPosition);
            } else if (fieldType == 2) {
                diagnosticsMessage = ParcelReader.createString(parcel, headerPosition);
            } else if (fieldType == 3) {
                errorCode = ParcelReader.readInt(parcel, headerPosition);
            } else {
                ParcelReader.skipUnknownField(parcel, headerPosition);
            }
        }

        // Checks that reading stopped exactly at the object's end.
        ParcelReader.ensureAtEnd(parcel, endPosition);
        return new FavaDiagnosticsEntity(diagnosticsCode, diagnosticsMessage, errorCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FavaDiagnosticsEntity[size];
    }
}
