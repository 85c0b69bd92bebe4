/*
 * Static permission helpers. isGranted reads the grant state. checkPermission reads it and, when
 * the permission is missing, starts the system request, so the answer arrives later in the
 * activity's callback. markMissing writes a journal line.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions.
 */
public final class PermissionUtils {
    private PermissionUtils() {}

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when granted; otherwise asks for it (the answer comes to onRequestPermissionsResult
     *  with the request code) and returns false. */
    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        // Without an activity no request can be started, so a null activity counts as not granted.
        if (activity == null)
            return false;
        if (isGranted(activity, permission))
            return true;
        ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
        // False here means the request is pending, not that the user refused it.
        return false;
    }

    /** Notes in the journal a permission the user has not granted. */
    public static void markMissing(String permission) {
        net.syronix.tools.Journal.add("Permissions", "%1$s is not granted", permission);
    }
}
