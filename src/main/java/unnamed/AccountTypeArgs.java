/*
 * Keeps the broker's company name under the key COMPANY in a fragment's argument bundle; a null
 * bundle becomes an empty one, so getCompany then returns null.
 */
package unnamed;

import android.os.Bundle;

/**
 * The account type screen's arguments: the broker's company.
 */
public class AccountTypeArgs extends BundleArgs {
    public AccountTypeArgs(String company) {
        super(new Bundle());
        bundle.putString("COMPANY", company);
    }

    public AccountTypeArgs(Bundle args) {
        super(args == null ? new Bundle() : args);
    }

    public String getCompany() {
        return bundle.getString("COMPANY");
    }
}
