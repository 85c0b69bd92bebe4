package unnamed;

import android.Manifest;
import android.content.Context;

/**
 * Whether the app may show notifications.
 */
public class PermissionHelper {
    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean isGranted() {
        return PermissionUtils.isGranted(context, Manifest.permission.POST_NOTIFICATIONS);
    }
}
