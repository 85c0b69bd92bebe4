/*
 * Rebuilds a SignInConfiguration from a safe-parcel. It walks field headers up to the object end,
 * reading field 2 as a string and field 5 as nested GoogleSignInOptions, and skips other ids.
 * Missing fields are passed as null, and the two values go to the constructor in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int k = SafeParcelReader.validateObjectHeader(parcel);
        String g = null;
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < k) {
            int B = SafeParcelReader.readHeader(parcel);
            int u = SafeParcelReader.getFieldId(B);
            if (u != 2) {
                if (u != 5) {
                    SafeParcelReader.skipUnknownField(parcel, B);
                } else {
                    // The nested options are decoded by GoogleSignInOptions.CREATOR from this
                    // field's bytes only. The outer loop then continues after them.
                    googleSignInOptions = SafeParcelReader.createParcelable(parcel, B, GoogleSignInOptions.CREATOR);
                }
            } else {
                g = SafeParcelReader.createString(parcel, B);
            }
        }
        // Fails if the reader did not land exactly on the end position recorded in the object
        // header.
        SafeParcelReader.ensureAtEnd(parcel, k);
        return new SignInConfiguration(g, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInConfiguration[i];
    }
}
