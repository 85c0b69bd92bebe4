package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult;

/**
 * Rebuilds a SaveAccountLinkingTokenResult from a parcel, reading only field 1.
 */
public final class SaveAccountLinkingTokenResultCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int endPosition = ParcelReader.validateObjectHeader(parcel);
      // Stays null when field 1 is absent.
      PendingIntent pendingIntent = null;

      while(parcel.dataPosition() < endPosition) {
         int header = ParcelReader.readHeader(parcel);
         // Any other field id is skipped, so extra fields do not break reading.
         if (ParcelReader.getFieldId(header) != 1) {
            ParcelReader.skipUnknownField(parcel, header);
         } else {
            pendingIntent = ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
         }
      }

      // Fails unless parsing stopped exactly at the object's end.
      ParcelReader.ensureAtEnd(parcel, endPosition);
      return new SaveAccountLinkingTokenResult(pendingIntent);
   }

   @Override
   public final Object[] newArray(int size) {
      return new SaveAccountLinkingTokenResult[size];
   }
}
