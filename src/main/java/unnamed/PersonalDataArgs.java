/*
 * Keeps the personal data screen's arguments in a Bundle under fixed keys. One constructor writes
 * the four values, the other wraps a bundle received back, and the getters read the same keys.
 */
package unnamed;

import android.os.Bundle;

import net.syronix.metatrader5.types.ServerRecord;

/**
 * The personal data screen's arguments: the server, its company, demo or real, and whether hedged
 * groups are listed first.
 */
public class PersonalDataArgs extends BundleArgs {
    public PersonalDataArgs(ServerRecord server, String company, boolean demo, boolean hedgeOnly) {
        super(new Bundle());
        bundle.putParcelable("SERVER", server);
        bundle.putString("COMPANY", company);
        bundle.putBoolean("DEMO", demo);
        bundle.putBoolean("HEDGE_ONLY", hedgeOnly);
    }

    public PersonalDataArgs(Bundle args) {
        // A missing bundle becomes an empty one, so the getters give null and false instead of
        // failing.
        super(args == null ? new Bundle() : args);
    }

    public ServerRecord getServer() {
        return bundle.getParcelable("SERVER");
    }

    public String getCompanyName() {
        return bundle.getString("COMPANY");
    }

    public boolean isDemo() {
        return bundle.getBoolean("DEMO");
    }

    public boolean isHedgeOnly() {
        return bundle.getBoolean("HEDGE_ONLY");
    }
}
