/*
 * Keeps avatars in a map guarded by the instance lock, and get and put build their key the same
 * way.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Avatars in memory, keyed by their path and hash.
 */
public class AvatarCache {
    private final Map<String, CachedImage> images = new HashMap<>();

    /**
     * Joins the path with the hash's contents, so two arrays with the same bytes give the same
     * key; e.g. path a with bytes 1,2 gives "a#[1, 2]", and a null hash gives "a#null".
     */
    private static String key(String path, byte[] hash) {
        return path + "#" + Arrays.toString(hash);
    }

    /**
     * The image kept for path and hash, or null. Nothing is loaded from elsewhere, whatever
     * loadIfMissing says.
     */
    public synchronized CachedImage get(String path, byte[] hash, boolean loadIfMissing) {
        return images.get(key(path, hash));
    }

    public synchronized void put(String path, byte[] hash, Bitmap bitmap) {
        images.put(key(path, hash), new CachedImage(bitmap));
    }
}
