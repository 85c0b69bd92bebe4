/*
 * Fetches drawables through appcompat's internal ResourceManagerInternal and color state lists
 * through ContextCompat. The RestrictedAPI lint warning is suppressed because the first call uses
 * a library-internal class.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

@SuppressLint("RestrictedAPI")
public final class ContextCompatHelper {
    public static Drawable getDrawable(Context context, int id) {
        return androidx.appcompat.widget.ResourceManagerInternal.get().getDrawable(context, id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }
}
