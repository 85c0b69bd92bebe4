/*
 * Packs an account login, server name and back-stack entry id into a Bundle under fixed keys, sets
 * a width ratio of 0.8 and a height percent of 90, and reads the entry id back.
 */
package unnamed;

import android.os.Bundle;

public class AccountBackStackArgs extends BundleArgs {
    public AccountBackStackArgs(long accountLogin, String server, int backStackEntryId) {
        super(new Bundle());
        this.bundle.putLong("ACCOUNT", accountLogin);
        this.bundle.putString("SERVER", server);
        this.bundle.putInt("BACK_STACK_ENTRY", backStackEntryId);
        setWidthRatio(0.8);
        setHeightPercent(90);
    }

    public int getBackStackEntry() {
        return this.bundle.getInt("BACK_STACK_ENTRY");
    }

    public AccountBackStackArgs(Bundle bundle) {
        super(bundle);
    }
}
