package unnamed;

import android.os.Build;

/** Factory for DexInstaller based on current SDK. */
public final class DexInstallerFactory {
    /**
     * Returns the installer for the running SDK level; preview builds of level 27 and
     * unknown levels get the default one.
     */
    public static DexInstaller2 forSdk() {

        switch (Build.VERSION.SDK_INT) {
            case 21:
                return new DexInstallerApi21();
            case 22:
                return new DexInstallerApi22();
            case 23:
                return new DexInstallerApi23();
            case 24:
                return new DexInstallerApi24();
            case 25:
                return new DexInstallerApi25();
            case 26:
                return new DexInstallerApi26();
            case 27:
                // Only a final release of level 27 gets its own installer; a preview build falls
                // through to default.
                if (Build.VERSION.PREVIEW_SDK_INT == 0) {
                    return new DexInstallerApi27();
                }
            // Levels below 21 or above 27 also get the default installer.
            default:
                return new DexInstallerDefault();
        }
    }
}
