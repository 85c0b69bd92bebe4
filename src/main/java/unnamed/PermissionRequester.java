/*
 * Checks runtime permissions against the activity given to attach and, when any are missing, shows
 * a dialog that leads to the app's system settings page. The activity is held weakly, so checks
 * made before attach or after the activity is collected report false on API 23 and later.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.syronix.metatrader5np.R;

public class PermissionRequester implements PermissionChecker, ActivityHandler {
    private WeakReference<Activity> activityRef;

    /**
     * Opens the system app details screen for this app's package name.
     */
    private static void openAppSettings(Activity activity, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private Activity getActivity() {
        WeakReference currentActivityRef = this.activityRef;
        if (currentActivityRef != null) {
            return (Activity) currentActivityRef.get();
        }
        return null;
    }

    private void showPermissionDialog(final Activity activity) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity, R.style.ThemeMQLLogin_RegCompleteDialog);
        alertDialogBuilder.setMessage(activity.getString(R.string.perm_settings_dialog));
        alertDialogBuilder.setPositiveButton(R.string.menu_settings, (dialogInterface, i) -> openAppSettings(activity, dialogInterface, i));
        alertDialogBuilder.show();
    }

    @Override
    public boolean checkPermissions(String[] permissions, int requestCode) {
        Activity activity = getActivity();
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (activity != null) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (String str : permissions) {
                if (str != null && activity.checkSelfPermission(str) != 0) {
                    arrayList.add(str);
                    PermissionUtils.markMissing(str);
                }
            }
            if (arrayList.size() == 0) {
                return true;
            }
            showPermissionDialog(activity);
            return false;
        }
        return false;
    }

    @Override
    public void attach(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
