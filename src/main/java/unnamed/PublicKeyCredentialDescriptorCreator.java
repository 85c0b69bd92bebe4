package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;

import java.util.ArrayList;

public final class PublicKeyCredentialDescriptorCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the object's end position; the loop reads fields until it is reached.
        int validateObjectHeader = ParcelReader.beginRead(parcel);
        // Fields absent from the parcel are passed to the constructor as null.
        String string = null;
        byte[] byteArray = null;
        ArrayList typedList = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            final int fieldHeader = ParcelReader.readFieldHeader(parcel);
            // Fields are dispatched by id (2 string, 3 byte array, 4 transport list), so their
            // order in the parcel does not matter. Unknown ids are skipped rather than failing.
            switch (ParcelReader.getFieldId(fieldHeader)) {
                default: {
                    ParcelReader.skipField(parcel, fieldHeader);
                    break;
                }
                case 4: {
                    typedList = ParcelReader.readTypedList(parcel, fieldHeader, Transport.CREATOR);
                    break;
                }
                case 3: {
                    byteArray = ParcelReader.readByteArray(parcel, fieldHeader);
                    break;
                }
                case 2: {
                    string = ParcelReader.readString(parcel, fieldHeader);
                    break;
                }
            }
        }
        ParcelReader.endRead(parcel, validateObjectHeader);
        return new PublicKeyCredentialDescriptor(string, byteArray, typedList);
    }

    @Override
    public final Object[] newArray(int n) {
        return new PublicKeyCredentialDescriptor[n];
    }
}
