/*
 * Sends orders from the trade screen through the Trading helpers on the phone layout and checks
 * what TradeCore holds afterwards. One test opens a market order and a pending order. The other
 * keeps a volume outside the symbol's range from being sent. Button states and the result screen
 * change only as the clock advances, so the tests idle for set times rather than poll.
 */
package net.syronix.metatrader5.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Spinner;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.trade.dialogs.OrderSendFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;
import net.syronix.stubs.TradeCore;

import unnamed.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {
    @Before
    public void setUp() {
        // The phone layout is forced so the order screens open as full screens that Trading.screen
        // can return.
        DeviceUtils.setTabletMode(false);
    }

    /**
     * Joins every text in the window into one string, so contains matches a phrase anywhere on the
     * screen.
     */
    private static String texts(Activity activity) {
        return StartApp.texts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void theTradeMenuOpensAMarketOrderThatBecomesAPositionAndAPendingOrderThatWaits() {
        Activity activity = Trading.open();
        Trading.click(activity, R.id.menu_new_order);
        assertTrue(Trading.screen(activity) instanceof OrderFragment);
        Trading.type(activity, R.id.volume, "0.5");
        Trading.click(activity, R.id.button_buy);

        assertTrue(Trading.screen(activity) instanceof OrderSendFragment);
        // The window's texts are the failure message. A buy fills at the ask, 1.08527.
        assertTrue(texts(activity), texts(activity).contains("buy 0.5 EURUSD at 1.08527"));
        assertEquals(activity.getString(R.string.request_done),
                ((android.widget.TextView) Trading.view(activity, R.id.request_state)).getText().toString());
        assertEquals(1, TradeCore.current.positions.size());
        // The typed 0.5 lots is held as 50000000, that is 0.5 × 100,000,000.
        assertEquals(50000000, TradeCore.current.positions.get(0).volume);
        // the outcome goes back to the trade list by itself
        Trading.idleFor(2500);
        assertTrue(Trading.screen(activity) instanceof TradeFragment);

        Trading.click(activity, R.id.menu_new_order);
        Spinner types = (Spinner) Trading.view(activity, R.id.order_type);
        // Type index 1 is the buy limit, as the order's type asserted below confirms.
        types.setSelection(1);
        DemoLogin.idle();
        Trading.type(activity, R.id.price, "1.08000");
        Trading.click(activity, R.id.button_place);
        Trading.idleFor(500);
        assertTrue(texts(activity), texts(activity).contains(activity.getString(R.string.request_placed)));
        TradeOrder order = TradeCore.current.orders.get(0);
        assertEquals(TradeOrder.OP_BUY_LIMIT, order.type);
        // The typed "1.08000" is stored as 1.08; the tolerance absorbs the double's rounding.
        assertEquals(1.08, order.priceOpen, 1e-9);
    }

    @Test
    public void aVolumeOutOfTheSymbolsRangeKeepsTheOrderFromBeingSent() {
        Activity activity = Trading.open();
        Trading.click(activity, R.id.menu_new_order);
        View buy = Trading.view(activity, R.id.button_buy);
        View sell = Trading.view(activity, R.id.button_sell);
        // EURUSD trades 0.01 to 100 lots: the field takes no more than the most, and the buttons
        // follow the volume at the symbol's next quote (the 6 selected symbols tick in turn, one a
        // second)
        Trading.type(activity, R.id.volume, "0.001");
        // The six selected symbols tick in turn, one a second, so 6000 ms covers one full round
        // and takes in EURUSD's next quote, when the buttons re-read the volume.
        Trading.idleFor(6000);
        assertFalse(buy.isEnabled() || sell.isEnabled());
        Trading.type(activity, R.id.volume, "150");
        // 150 exceeds the 100-lot maximum, so the field does not take the input and is left empty.
        assertEquals("", ((TextView) Trading.view(activity, R.id.volume).findViewById(R.id.amount_edit)).getText().toString());
        Trading.type(activity, R.id.volume, "2");
        Trading.idleFor(6000);
        // 2 lots is inside the range, so both buttons are enabled again after EURUSD's next quote.
        assertTrue(buy.isEnabled() && sell.isEnabled());
    }
}
