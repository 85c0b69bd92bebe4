/*
 * Wraps a Context and answers permission questions against it. Single checks go through
 * ContextCompat.checkSelfPermission, the notification check goes through PermissionUtils, and the
 * other methods build on isPermissionDenied.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the app may show notifications, and which of the permissions the chat screens use it
 * holds.
 */
public class PermissionHelper {
    /**
     * Every check runs against this context, and nothing here starts a request, so the helper only
     * reads the current grant state.
     */
    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean isGranted() {
        return PermissionUtils.isGranted(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    public boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** True when every permission is held; requestCode is the caller's tag for a later request. */
    public boolean hasPermissions(String[] permissions, int requestCode) {
        // Stops at the first permission not held; an empty array has nothing to deny, so it gives
        // true.
        for (String permission : permissions)
            if (isPermissionDenied(permission))
                return false;
        return true;
    }

    /** Files may be written where the chat saves downloads. */
    public boolean isEnabled() {
        return !isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** isGranted under the chat screen's name: notifications may be posted for new messages. */
    public boolean canRequest() {
        return isGranted();
    }
}
