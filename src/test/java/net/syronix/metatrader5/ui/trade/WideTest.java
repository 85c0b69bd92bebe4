/*
 * Robolectric tests of the trade list on a 1280x800 dp landscape screen with tablet mode on, where
 * the list is a table in the bottom pane. touch() turns a column index into an x position from the
 * column weights, and tap() feeds that touch to a row before the list's item click. The tests
 * check the row order (positions, separators, orders), the details popup, the close order opened
 * from the last column, and sorting by a header column. A second test builds TradeItemAdapter
 * directly to check that separator rows hold no item.
 */
package net.syronix.metatrader5.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.trade.widgets.TradeTableRowView;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;
import net.syronix.tools.Settings;

import unnamed.DeviceUtils;
import unnamed.PositionsSeparatorView;

/**
 * The wide layout (a tablet held sideways): the trade list is a table in the bottom pane.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WideTest extends AppTest {
    // the table's column weights (TradeListAdapter): time is half as wide again
    private static final float[] WEIGHTS = {1, 1, 1.5f, 1, 1, 1, 1, 1, 1, 1, 1};

    @Before
    public void setUp() {
        // Tablet mode is a static flag, so each test turns it on before it starts.
        DeviceUtils.setTabletMode(true);
    }

    @After
    public void tearDown() {
        // Turning it off keeps tests that run later from inheriting the tablet layout.
        DeviceUtils.setTabletMode(false);
    }

    /**
     * The table lives in the primary navigation fragment of the bottom pane's child fragment
     * manager.
     */
    private static Fragment bottom(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_bottom)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Touches a cell of a table row (as a finger goes down on it). */
    private static void touch(View row, int column) {
        // before sums the weights left of the column, and total sums all eleven (10 × 1 + 1.5 =
        // 11.5).
        float before = 0;
        float total = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            total += WEIGHTS[i];
            if (i < column)
                before += WEIGHTS[i];
        }
        // x is the column's centre. For column 4, before = 1 + 1 + 1.5 + 1 = 4.5, so x = (4.5 +
        // 0.5) / 11.5 ≈ 0.435 of the row width. For column 10, x = (10.5 + 0.5) / 11.5 ≈ 0.957.
        float x = (before + WEIGHTS[column] / 2) / total * row.getWidth();
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form a tap at mid-height of the row.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, row.getHeight() / 2f, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, row.getHeight() / 2f, 0));
    }

    /** Taps a row of the table on a column. */
    private static void tap(ListView rows, int position, int column) {
        // getChildAt counts only the visible rows, so the adapter position is shifted by the first
        // visible one.
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        // The touch goes first, so the row has seen which column was hit when the item click
        // arrives.
        touch(row, column);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        DemoLogin.idle();
    }

    @Test
    public void theTableShowsPositionsTheAccountRowAndOrdersWithADetailsPopupAndSortsByItsHeader() {
        Activity activity = DemoLogin.start();
        long buy = Trading.trade("EURUSD", 0, 1, 0);
        long sell = Trading.trade("GBPUSD", 1, 0.5, 0);
        Trading.trade("USDJPY", 2, 0.1, 150);
        Trading.idleFor(100);

        Fragment trade = bottom(activity);
        assertTrue(trade instanceof TradeFragment);
        ListView rows = trade.requireView().findViewById(R.id.trades);
        assertTrue(rows.getChildAt(0) instanceof TradeItemRowView);
        assertEquals(buy, ((TradePosition) rows.getChildAt(0).getTag()).id);
        // Child 2 is the separator after the two positions, and child 3 is the pending order.
        assertTrue(rows.getChildAt(2) instanceof PositionsSeparatorView);
        assertTrue(rows.getChildAt(3) instanceof TradeItemRowView);

        // a tap on the symbol shows the details, whose modify button opens the stops' order
        tap(rows, 0, 0);
        PopupWindow details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(details.isShowing());
        assertTrue(StartApp.texts(details.getContentView()).contains("EURUSD"));
        details.getContentView().findViewById(R.id.button_modify).performClick();
        DemoLogin.idle();
        assertEquals(buy, ((OrderFragment) Trading.screen(activity)).tradeAction.position);
        assertEquals(6, ((OrderFragment) Trading.screen(activity)).tradeAction.action);
        activity.onBackPressed();
        DemoLogin.idle();

        // a tap on the last column opens the position's close order at once
        tap(rows, 1, 10);
        assertEquals(sell, ((OrderFragment) Trading.screen(activity)).tradeAction.position);
        assertTrue(Trading.view(activity, R.id.button_close).isShown());

        // the header's volume column sorts by volume, a second tap the other way round
        TradeTableRowView header = (TradeTableRowView) ((ViewGroup) trade.requireView().findViewById(R.id.header_placer)).getChildAt(0);
        touch(header, 4);
        DemoLogin.idle();
        // Column 4 is volume. Ascending, the 0.5 lot sell comes before the 1 lot buy; the second
        // tap reverses that and puts the buy first.
        assertEquals(4, Settings.getInt("Trade.SortMode", 0));
        assertEquals(sell, ((TradePosition) rows.getItemAtPosition(0)).id);
        touch(header, 4);
        DemoLogin.idle();
        assertEquals(buy, ((TradePosition) rows.getItemAtPosition(0)).id);
    }

    @Test
    public void theSeparatorRowsHoldNoItem() {
        DemoLogin.start();
        Trading.trade("EURUSD", 0, 1, 0);
        Trading.trade("GBPUSD", 1, 0.5, 0);
        long limit = Trading.trade("USDJPY", 2, 0.1, 150);
        List<TradePosition> positions = new ArrayList<>();
        List<TradeOrder> orders = new ArrayList<>();
        Terminal.peekInstance().tradePositionsGet(positions);
        Terminal.peekInstance().tradeOrdersGet(orders);
        // Moving the second position into assets gives the adapter two non-empty position groups,
        // so both separators appear.
        List<TradePosition> assets = new ArrayList<>(positions.subList(1, 2));
        positions.remove(1);

        // rows: 0 position, 1 positions separator, 2 asset, 3 assets separator, 4 order
        TradeItemAdapter table = new TradeItemAdapter(positions, assets, orders);
        // Both separator rows return null from getItem, while rows 2 and 4 return the asset and
        // the order around them.
        assertEquals(null, table.getItem(1));
        assertEquals(assets.get(0), table.getItem(2));
        assertEquals(null, table.getItem(3));
        assertEquals(limit, ((TradeOrder) table.getItem(4)).order);
    }
}
