/*
 * Checks the phone trade tab's content: the account summary texts, the sectioned list of positions
 * and orders and how it sorts, and the way the drawer and the deposit menu lead to the tab and to
 * the external deposit page. Rows are read through the list's adapter positions rather than its
 * child views, so rows that are off screen are included. Trades come only from Trading.trade, so
 * the account holds exactly what each test seeds.
 */
package net.syronix.metatrader5.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;

import unnamed.DeviceUtils;
import unnamed.DrawerMenuAdapter;

@RunWith(RobolectricTestRunner.class)
public class TradeListTest extends AppTest {
    @Before
    public void setUp() {
        DeviceUtils.setTabletMode(false);
    }

    /**
     * Collects the adapter items after the header views; section titles come back as plain strings
     * and trades as TradePosition or TradeOrder, so index 0 is the first section title.
     */
    private static List<Object> items(Activity activity) {
        ListView rows = Trading.rows(activity);
        List<Object> items = new ArrayList<>();
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++)
            items.add(rows.getItemAtPosition(i));
        return items;
    }

    @Test
    public void theTradeTabShowsTheAccountItsPositionsAndOrdersAndSortsThem() {
        Activity activity = Trading.open();
        long buy = Trading.trade("EURUSD", 0, 1, 0);
        long sell = Trading.trade("GBPUSD", 1, 0.5, 0);
        long limit = Trading.trade("USDJPY", 2, 0.1, 150);

        String texts = StartApp.texts(activity.getWindow().getDecorView()).toString();
        // the margin of 1 lot EURUSD and 0.5 GBPUSD at 1:100
        assertTrue(texts, texts.contains("Balance, 10 000.00") && texts.contains("Margin, 1 719.48"));
        List<Object> items = items(activity);
        // The positions come first, in the order they were made, and then the orders section
        // follows.
        assertEquals(activity.getString(R.string.positions), items.get(0));
        assertEquals(buy, ((TradePosition) items.get(1)).id);
        assertEquals(sell, ((TradePosition) items.get(2)).id);
        assertEquals(activity.getString(R.string.orders), items.get(3));
        assertEquals(limit, ((TradeOrder) items.get(4)).order);

        // sorted by volume, the direction flips on each pick: largest first
        Trading.click(activity, R.id.menu_history_sort);
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Trading.pick((ListView) sort.getContentView(), activity.getString(R.string.volume_trade));
        items = items(activity);
        // After the first pick the 1 lot buy sits above the 0.5 lot sell.
        assertEquals(buy, ((TradePosition) items.get(1)).id);
        Trading.click(activity, R.id.menu_history_sort);
        // After a pick the entry's title carries a direction marker, so the second pick has to
        // match that longer text; it reverses the order, and the sell comes first.
        Trading.pick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                activity.getString(R.string.volume_trade) + " \u25BC");
        assertEquals(sell, ((TradePosition) items(activity).get(1)).id);
    }

    @Test
    public void theDrawersTradeRowOpensTheListWhoseBalanceMenuOpensTheGroupsDepositPage() {
        Activity activity = DemoLogin.start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        int row = 0;
        // Scans the drawer's adapter for the trade entry instead of relying on a fixed index; if
        // no entry has that id, getItem runs past the end and throws.
        while (((DrawerMenuAdapter.MenuItem2) drawer.getAdapter().getItem(row)).menuId != R.id.nav_trade)
            row++;
        // The click goes through the list's item-click path, so no row view is needed.
        drawer.performItemClick(null, row, row);
        DemoLogin.idle();
        assertTrue(Trading.screen(activity) instanceof TradeFragment);

        Trading.click(activity, R.id.menu_deposit);
        // The deposit menu is a dialog list, and pick finds the entry by its title.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        Trading.pick(menu.getListView(), activity.getString(R.string.account_deposit));

        // The page opens through an ACTION_VIEW intent, which Robolectric records instead of
        // starting.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link carries the account's login and server as query parameters.
        assertEquals("https://www.trading-app.example/cabinet/deposit?login=5000123&server=SyroNix-Demo",
                opened.getDataString());
    }
}
