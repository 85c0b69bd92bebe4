/*
 * Gives PathUtils' root path as a String, passing on null when that builder is null.
 */
package unnamed;

/**
 * The folder of the app's own files, ending in a separator, or null before the app has started.
 */
public class StoragePath {
    public String getPath() {
        StringBuilder path = PathUtils.getRootPath();
        return path == null ? null : path.toString();
    }
}
