/*
 * Implements DexInstaller2 by passing each call on to DexInstaller's static methods; install also
 * adds a new ZipFileLocker, the "zip" label and a new ExtractionListener.
 */
package unnamed;

import java.io.File;
import java.util.Set;

final class ZipDexInstaller implements DexInstaller2 {

  @Override
  public final boolean install(ClassLoader classLoader, File appDir, File rawResourceDir,
                               boolean useSynthetic) {
    return DexInstaller.install(classLoader, appDir, rawResourceDir, useSynthetic,
        new ZipFileLocker(), "zip", new ExtractionListener());
  }

  @Override
  public final void loadDexes(ClassLoader loader, Set tempFileHashes) {
    DexInstaller.loadDexes(loader, tempFileHashes);
  }
}
