/*
 * Chooses FLAG_IMMUTABLE once at class load where the platform supports it, or 0 otherwise, for
 * callers to OR into PendingIntent flags. createActivityIntent passes its flags to getActivity
 * unchanged.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * {@link PendingIntent}有关的类。
 */
public final class PendingIntentCompat {
    @SuppressLint("InlinedApi")
    public static final int immutableFlag;
    static {
        int i;
        // SDK 31 and above qualify, as does SDK 30 with a one-letter preview codename from S to Z.
        if (Build.VERSION.SDK_INT >= 31 || (Build.VERSION.SDK_INT >= 30 && Build.VERSION.CODENAME.length() == 1 && Build.VERSION.CODENAME.charAt(0) >= 'S' && Build.VERSION.CODENAME.charAt(0) <= 'Z')) {
            i = PendingIntent.FLAG_IMMUTABLE;
        } else {
            i = 0;
        }

        immutableFlag = i;
    }

    public static PendingIntent createActivityIntent(Context context, int i, Intent iComp, int flags) {
        return PendingIntent.getActivity(context, i, iComp, flags);
    }
}
