/*
 * Both methods pick a subfolder, under the cache directory or the public Downloads directory, and
 * fileIn returns the named file inside it without creating the file itself.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where files the user opens or saves go: a folder of the app's cache, or the Downloads folder.
 * Each returns the file of that name in the folder, creating the folder; null when it can't be
 * created.
 */
public class FileStorage {
    public static File getCacheFile(Context context, String name, String folder) {
        return fileIn(new File(context.getCacheDir(), folder), name);
    }

    public static File getDownloadFile(Context context, String name, String folder) {
        return fileIn(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder), name);
    }

    private static File fileIn(File dir, String name) {
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists; if a plain file sits at that path, the result is null.
        return dir.isDirectory() || dir.mkdirs() ? new File(dir, name) : null;
    }
}
