/*
 * Wraps a fragment's argument bundle under the keys SERVER and DEMO. One constructor fills a new
 * bundle, the other reads an existing one; a null bundle becomes an empty one, so the getters then
 * give null and false.
 */
package unnamed;

import android.os.Bundle;

import net.syronix.metatrader5.types.ServerRecord;

/**
 * The allocation result screen's arguments: the server the account is opened on, demo or real.
 */
public class AccountPrefs extends BundleArgs {
    public AccountPrefs(ServerRecord server, boolean demo) {
        super(new Bundle());
        bundle.putParcelable("SERVER", server);
        bundle.putBoolean("DEMO", demo);
    }

    public AccountPrefs(Bundle args) {
        super(args == null ? new Bundle() : args);
    }

    public ServerRecord getServer() {
        return bundle.getParcelable("SERVER");
    }

    public boolean isDemo() {
        return bundle.getBoolean("DEMO");
    }
}
