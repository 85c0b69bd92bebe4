/*
 * Rebuilds a PublicKeyCredentialParameters from a SafeParcel-encoded Parcel. Fields are read in
 * whatever order they appear until the object's end position: field 2 as the type string and field
 * 3 as the algorithm. A field absent from the parcel reaches the constructor as null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;

public final class PublicKeyCredentialParametersCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the position where this object's data ends.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String type = null;
        Integer algorithm = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
                        int field = SafeParcelReader.getFieldId(header);
                        switch (field) {
                            case 3: {
                                algorithm = SafeParcelReader.readIntegerObject(parcel, header);
                                break;
                            }
                            case 2: {
                                type = SafeParcelReader.createString(parcel, header);
                                break;
                            }
                            default: {
                                // Unknown field ids are skipped, so parcels that carry extra
                                // fields still parse.
                                SafeParcelReader.skipUnknownField(parcel, header);
                                break;
                            }
                        }
        }
        // Throws if reading did not stop exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PublicKeyCredentialParameters(type, algorithm);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the concrete type, not a plain Object array.
        return (Object[]) new PublicKeyCredentialParameters[size];
    }
}
