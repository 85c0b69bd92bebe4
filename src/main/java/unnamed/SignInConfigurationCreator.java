package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Field 2 is the string and field 5 is the options, read through their CREATOR. Every
        // other id is skipped, so an absent field stays null.
        int k = ParcelReader.validateObjectHeader(parcel);
        String g = null;
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < k) {
            int B = ParcelReader.readHeader(parcel);
            int u = ParcelReader.getFieldId(B);
            if (u != 2) {
                if (u != 5) {
                    ParcelReader.skipUnknownField(parcel, B);
                } else {
                    googleSignInOptions = ParcelReader.createParcelable(parcel, B, GoogleSignInOptions.CREATOR);
                }
            } else {
                g = ParcelReader.createString(parcel, B);
            }
        }
        // The read must end exactly at the object boundary.
        ParcelReader.ensureAtEnd(parcel, k);
        // The constructor takes the string first and the options second.
        return new SignInConfiguration(g, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInConfiguration[i];
    }
}
