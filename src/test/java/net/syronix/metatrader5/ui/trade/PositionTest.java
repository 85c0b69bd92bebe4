/*
 * Drives the phone-layout trade list through its row menus and swipe actions, working on positions
 * and orders seeded with Trading.trade, and checks both the outcome screen's state text and the
 * TradeCore stub's records. Each test opens the trade tab first and seeds its trades. It then
 * looks rows up by ticket, because list positions shift as trades are added. Steps that change a
 * trade end with back(), so the list is showing again before the next row is looked up.
 */
package net.syronix.metatrader5.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.TradeCore;

import unnamed.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class PositionTest extends AppTest {
    @Before
    public void setUp() {
        // Tablet mode is a static switch; turning it off gives the single-pane layout, where the
        // list and the order screens replace each other as the current fragment.
        DeviceUtils.setTabletMode(false);
    }

    private static String state(Activity activity) {
        // Reads the request state label of whichever fragment is current, which after a modify or
        // close press is the outcome screen.
        return ((TextView) Trading.view(activity, R.id.request_state)).getText().toString();
    }

    /** Waits for the outcome screen to go back to the trade list. */
    private static void back() {
        Trading.idleFor(2500);
    }

    @Test
    public void aPositionsStopsAndAPendingOrderAreModifiedFromTheirMenus() {
        Activity activity = Trading.open();
        // Type 0 with no price becomes a position at once, while type 2 with a price of 1.08 rests
        // as a pending order, so the two rows sit in different list sections.
        long buy = Trading.trade("EURUSD", 0, 1, 0);
        long limit = Trading.trade("EURUSD", 2, 0.1, 1.08);

        Trading.pick(Trading.menu(activity, Trading.row(activity, buy)).getListView(), activity.getString(R.string.position_modify));
        assertTrue(Trading.screen(activity) instanceof OrderFragment);
        Trading.type(activity, R.id.sl, "1.08000");
        Trading.type(activity, R.id.tp, "1.09500");
        Trading.click(activity, R.id.button_modify);
        assertEquals(activity.getString(R.string.request_done), state(activity));
        // positions.get(0) is this buy, since it is the only position seeded.
        assertEquals(1.08, TradeCore.current.positions.get(0).sl, 1e-9);
        assertEquals(1.095, TradeCore.current.positions.get(0).tp, 1e-9);
        back();

        Trading.pick(Trading.menu(activity, Trading.row(activity, limit)).getListView(), activity.getString(R.string.order_modify));
        Trading.type(activity, R.id.price, "1.07900");
        Trading.click(activity, R.id.button_modify);
        assertEquals(activity.getString(R.string.request_done), state(activity));
        assertEquals(1.079, TradeCore.current.orders.get(0).priceOpen, 1e-9);
    }

    @Test
    public void aPositionClosesInPartThenInFull() {
        Activity activity = Trading.open();
        long buy = Trading.trade("EURUSD", 0, 1, 0);

        Trading.pick(Trading.menu(activity, Trading.row(activity, buy)).getListView(), activity.getString(R.string.position_close));
        Trading.type(activity, R.id.volume, "0.4");
        Trading.click(activity, R.id.button_close);
        assertEquals(activity.getString(R.string.request_done), state(activity));
        // Volumes are stored as lots times 100000000, so closing 0.4 of 1 lot leaves 0.6 lot,
        // which is 60000000.
        assertEquals(60000000, TradeCore.current.positions.get(0).volume);
        back();

        Trading.pick(Trading.menu(activity, Trading.row(activity, buy)).getListView(), activity.getString(R.string.position_close));
        // The volume field is left as the screen fills it, and afterwards no position remains, so
        // that default covers the whole remaining 0.6 lot.
        Trading.click(activity, R.id.button_close);
        assertEquals(activity.getString(R.string.request_done), state(activity));
        assertTrue(TradeCore.current.positions.isEmpty());
    }

    @Test
    public void aPositionClosesByAnOppositeOne() {
        Activity activity = Trading.open();
        long buy = Trading.trade("EURUSD", 0, 1, 0);
        long sell = Trading.trade("EURUSD", 1, 0.5, 0);

        Trading.pick(Trading.menu(activity, Trading.row(activity, buy)).getListView(), activity.getString(R.string.position_close_by));
        assertTrue(Trading.screen(activity) instanceof OrderCloseByFragment);
        TextView close = (TextView) Trading.view(activity, R.id.button_close);
        // The button names the ticket of the opposite sell, which shows the position that the
        // screen chose to close against.
        assertEquals("CLOSE by #" + sell, close.getText().toString());
        close.performClick();
        // performClick on the view skips the idle that Trading.click runs, so the looper is
        // drained here before the outcome is read.
        DemoLogin.idle();

        assertEquals(activity.getString(R.string.request_done), state(activity));
        assertEquals(1, TradeCore.current.positions.size());
        assertEquals(buy, TradeCore.current.positions.get(0).id);
        // The 0.5 lot sell cancels half of the 1 lot buy: the buy keeps its ticket with 50000000
        // left, and the sell is gone.
        assertEquals(50000000, TradeCore.current.positions.get(0).volume);
    }

    @Test
    public void aSwipeCopiesAPositionIntoANewOrderAndDeletesAPendingOrder() {
        Activity activity = Trading.open();
        long sell = Trading.trade("GBPUSD", 1, 0.3, 0);
        long stop = Trading.trade("EURUSD", 4, 0.2, 1.09);

        // swipe returns the row's action container; its add button starts a new order copied from
        // the position.
        Trading.swipe(activity, Trading.row(activity, sell)).findViewById(R.id.add).performClick();
        DemoLogin.idle();
        assertTrue(Trading.screen(activity) instanceof OrderFragment);
        assertEquals("GBPUSD", ((OrderFragment) Trading.screen(activity)).tradeAction.symbol);
        // The copied volume of 0.3 lot shows with two decimals, as "0.30".
        assertEquals("0.30", ((TextView) Trading.view(activity, R.id.volume).findViewById(R.id.amount_edit)).getText().toString());
        // Going back returns to the list, so the stop order's row can be swiped next.
        activity.onBackPressed();
        DemoLogin.idle();

        View actions = Trading.swipe(activity, Trading.row(activity, stop));
        actions.findViewById(R.id.close).performClick();
        DemoLogin.idle();
        // Delete asks for confirmation first, and the order stays until the positive button is
        // pressed.
        DemoLogin.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TradeCore.current.orders.isEmpty());
        // The order is gone from the current list, but TradeCore.order still returns it with its
        // final state.
        assertEquals(TradeOrder.ORDER_STATE_CANCELED, TradeCore.order(stop, true).state);
    }
}
