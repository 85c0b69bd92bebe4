/*
 * Rebuilds a PublicKeyCredentialDescriptor from a Parcel in the SafeParcelable layout. It reads
 * tagged fields until the object's end offset and passes them to the constructor. newArray
 * supplies typed arrays for the Parcelable machinery.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;

import java.util.ArrayList;

public final class PublicKeyCredentialDescriptorCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end position of this object's data; the loop reads only
        // up to it.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String string = null;
        byte[] byteArray = null;
        ArrayList typedList = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            final int fieldHeader = SafeParcelReader.readHeader(parcel);
            // Field id 2 is a String, 3 a byte array and 4 a list of Transport. Any other id is
            // skipped, so extra fields do not break reading. A field absent from the parcel stays
            // null.
            switch (SafeParcelReader.getFieldId(fieldHeader)) {
                default: {
                    SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
                case 4: {
                    typedList = SafeParcelReader.createTypedList(parcel, fieldHeader, Transport.CREATOR);
                    break;
                }
                case 3: {
                    byteArray = SafeParcelReader.createByteArray(parcel, fieldHeader);
                    break;
                }
                case 2: {
                    string = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                }
            }
        }
        // Throws if reading did not stop exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new PublicKeyCredentialDescriptor(string, byteArray, typedList);
    }

    @Override
    public final Object[] newArray(int n) {
        return new PublicKeyCredentialDescriptor[n];
    }
}
