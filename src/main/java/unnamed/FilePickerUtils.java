/*
 * Launches system activities from a Fragment for a result: a document picker for a given MIME
 * type, and a camera capture that writes into a new file under the app's cache. Both launchers
 * return a failure value (false or null) without starting anything when the fragment is null, the
 * request code is 1 or less, or the fragment has no activity. openCameraCapture returns the target
 * file, so the caller knows where to read the image when the result arrives.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

public class FilePickerUtils {

    public static boolean openFilePicker(Fragment fragment, int requestCode) {
        return openDocumentPicker(fragment, requestCode, "*/*");
    }

    public static boolean openDocumentPicker(Fragment fragment, int i, String type) {
        if (fragment == null || i <= 1) {
            return false;
        }
        Context context = fragment.getActivity();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        // When no activity handles ACTION_OPEN_DOCUMENT, the method returns false instead of
        // propagating the exception.
        try {
            fragment.startActivityForResult(intent, i);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    public static File openCameraCapture(Fragment fragment, int requestCode) {
        if (fragment == null || requestCode <= 1) {
            return null;
        }
        Context context = fragment.getActivity();
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns null before any folder is created when no app can handle image capture.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        // The name is "MT5-" followed by the current millisecond count and ".jpg", so captures
        // started in different milliseconds get distinct names.
        File cameraCache = getCameraCacheFile(context, String.format("MT5-%d.jpg", System.currentTimeMillis()));
        if (cameraCache == null) {
            return null;
        }
        Uri uri = Uri.fromFile(cameraCache);
        // From SDK 23, the file Uri is replaced by one from FileProvider under the fixed authority
        // string.
        if (uri != null && Build.VERSION.SDK_INT >= 23) {
            uri = FileProvider.getUriForFile(context, "net.syronix.metatrader5", cameraCache);
        }
        if (uri == null) {
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(intent, requestCode);
        return cameraCache;
    }

    private static File getCameraCacheFile(Context context, String s) {
        File file = null;
        // Below SDK 23 the folder sits in the external cache, otherwise in the internal cache. The
        // camera folder is created if missing, and null is returned if that fails; the returned
        // file itself is not created here.
        if (Build.VERSION.SDK_INT < 23) {
            file = new File(context.getExternalCacheDir(), "camera");
        } else {
            file = new File(context.getCacheDir(), "camera");
        }
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return new File(file, s);
    }

}
