/*
 * Static factory returning a DefaultSplitInstaller built from the context, SplitCompatLoader and
 * InstallLock.
 */
package unnamed;

import android.content.Context;

public abstract class SplitInstallerFactory {

    static SelectionListener create(Context context, SplitCompatLoader splitCompat, InstallLock lock, NetworkChecker networkChecker) {
        return new DefaultSplitInstaller(context, splitCompat, lock);
    }
}
