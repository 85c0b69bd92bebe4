/*
 * Adds login and server as query parameters to a group's deposit or withdrawal link.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import net.syronix.metatrader5.types.AccountRecord;

/**
 * The deposit or withdrawal page of an account: its group's link with the account's login and
 * server added, or null when the group has no link.
 */
public class AccountUrls {
    public static String build(AccountRecord account, String url) {
        if (TextUtils.isEmpty(url) || account == null)
            return null;
        // appendQueryParameter encodes each value and keeps any query the link already has: a link
        // ending in a=1 becomes a=1&login=...&server=....
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("login", String.valueOf(account.login))
                .appendQueryParameter("server", account.server)
                .build().toString();
    }
}
