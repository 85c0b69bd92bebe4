package unnamed;

import java.io.File;
import java.util.Set;

/**
 * Installer with one implementation per supported Android SDK level.
 */
public interface DexInstaller2 {

    void loadDexes(
            ClassLoader loader, Set extractedFiles)
            ;

    /**
     * Each SDK-specific implementation defines what the returned boolean means.
     */
    boolean install(ClassLoader loader, File dexFile, File optimizedDir, boolean forceReinstall)
            ;
}
