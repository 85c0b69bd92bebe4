/*
 * Rebuilds a SaveAccountLinkingTokenResult from a safe-parcel by scanning tagged fields up to the
 * end offset given in the header. Field id 1 is read as a PendingIntent, and every other id is
 * skipped.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult;

public final class SaveAccountLinkingTokenResultCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int endPosition = SafeParcelReader.validateObjectHeader(parcel);
      // Stays null if field 1 is absent, and the result is then built with null.
      PendingIntent pendingIntent = null;

      while(parcel.dataPosition() < endPosition) {
         int header = SafeParcelReader.readHeader(parcel);
         if (SafeParcelReader.getFieldId(header) != 1) {
            SafeParcelReader.skipUnknownField(parcel, header);
         } else {
            // A repeated field 1 overwrites the earlier value, so the last one wins.
            pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
         }
      }

      // Throws unless reading stopped exactly at the header's end offset.
      SafeParcelReader.ensureAtEnd(parcel, endPosition);
      return new SaveAccountLinkingTokenResult(pendingIntent);
   }

   @Override
   public final Object[] newArray(int size) {
      return new SaveAccountLinkingTokenResult[size];
   }
}
