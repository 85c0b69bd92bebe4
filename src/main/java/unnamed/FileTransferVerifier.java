/*
 * A check taking a key, a file and a cache file, which returns a boolean.
 */
package unnamed;

import java.io.File;

public interface FileTransferVerifier {
    boolean verify(Object key, File file, File cache);
}
