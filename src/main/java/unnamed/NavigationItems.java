package unnamed;

import net.syronix.metatrader5np.R;

public class NavigationItems {

    /**
     * Checks whether the id is one of the listed navigation destinations.
     * @param id the id of the item.
     * @return true for one of the listed nav_* ids.
     */
    public static boolean isNavigationItem(int id) {
        // Only these twelve ids count; every other id gives false. A new destination needs its id
        // added here.
        switch (id) {
            case R.id.nav_trade:
            case R.id.nav_accounts:
            case R.id.nav_quotes:
            case R.id.nav_mailbox:
            case R.id.nav_chat_dialogs_mt5:
            case R.id.nav_chart:
            case R.id.nav_account_allocation_result:
            case R.id.nav_journal:
            case R.id.nav_news:
            case R.id.nav_history:
            case R.id.nav_settings:
            case R.id.nav_about:
                return true;
            default:
                return false;
        }
    }
}
