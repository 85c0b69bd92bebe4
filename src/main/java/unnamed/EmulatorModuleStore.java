/*
 * Reads and clears a string set kept under one key in the playcore_split_install_internal
 * SharedPreferences file. Both methods lock on the class object, so calls from different instances
 * do not interleave.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class EmulatorModuleStore {

    private final Context context;

    public EmulatorModuleStore(Context context) {
        this.context = context;
    }

    private final SharedPreferences getPrefs() {
        return context.getSharedPreferences("playcore_split_install_internal", 0);
    }

    public final Set getModulesToUninstallIfEmulated() {
        Set set;
        synchronized (EmulatorModuleStore.class) {
            try {
                // A null result or any exception while reading yields an empty set instead of
                // failing.
                set = getPrefs().getStringSet("modules_to_uninstall_if_emulated", new HashSet());
                if (set == null) {
                    set = new HashSet();
                }
            } catch (Exception unused) {
                set = new HashSet();
            }
        }
        return set;
    }


    public final void clearModulesToUninstallIfEmulated() {
        synchronized (EmulatorModuleStore.class) {
            // Writes an empty set rather than removing the key. apply() commits asynchronously.
            getPrefs().edit().putStringSet("modules_to_uninstall_if_emulated",
                    new HashSet()).apply();
        }
    }
}
