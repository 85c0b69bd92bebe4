/*
 * Exercises the quotes screen with six selected symbols. Each test opens it through Quotes.open,
 * acts on a row's context menu, the row modes or the edit screen, and checks the rows, the
 * navigation destination or NativeCore.selected afterwards. Prices change only as MarketCore ticks
 * on a fixed period, so the tests idle the clock with Quotes.idleFor rather than call the feed.
 * Row indexes used with Quotes.menu (0 for EURUSD, 1 for GBPUSD) follow the list order asserted at
 * the start of the first test.
 */
package net.syronix.metatrader5.ui.selected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.symbols.SymbolsFoldersFragment;
import net.syronix.metatrader5.ui.widgets.OrderEditList;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.MarketCore;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;

import unnamed.RecordSymbolView;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest extends AppTest {
    @Test
    public void theQuotesListShowsTheSelectedSymbolsWithTheirTicksInBothViewModes() {
        Activity activity = Quotes.open();
        // The list order here is the order later tests count rows in, so changing the selected set
        // moves every index passed to Quotes.menu.
        assertEquals(Arrays.asList("EURUSD", "GBPUSD", "USDJPY", "XAUUSD", "US500", "BTCUSD"), Quotes.symbols(activity));
        View first = Quotes.rows(activity).getChildAt(0);
        assertTrue(first instanceof SelectedView);
        // Each row's tag is the SelectedRecord it shows, and a delta of 0 asks for the exact
        // opening bid and ask.
        assertEquals(1.08512, ((SelectedRecord) first.getTag()).getBid(), 0);
        assertEquals(1.08527, ((SelectedRecord) first.getTag()).getAsk(), 0);

        // the stand-in's first tick moves EURUSD
        Quotes.idleFor(MarketCore.TICK_PERIOD);
        SelectedRecord eurusd = (SelectedRecord) Quotes.rows(activity).getChildAt(0).getTag();
        assertNotEquals(1.08512, eurusd.getBid(), 0);
        // The direction follows the sign of the change: a bid that rose from 1.08512 must be
        // marked DIRECTION_UP, one that fell DIRECTION_DOWN.
        assertEquals(eurusd.getBid() > 1.08512 ? SelectedRecord.DIRECTION_UP : SelectedRecord.DIRECTION_DOWN,
                eurusd.getDirectionBid());

        // the extended view, from a row's menu; its bindings run on the next frame
        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.view_mode_extended));
        // Without this idle the row's extended bindings have not run, and the child found next
        // would still be the plain view.
        Quotes.idleFor(100);
        RecordSymbolView row = (RecordSymbolView) Quotes.rows(activity).getChildAt(0);
        List<String> texts = StartApp.texts(row);
        assertTrue(texts.contains("EURUSD"));
        // The text "L: 1.08301" is asserted exactly as the extended row shows it.
        assertTrue(texts.contains("L: 1.08301"));
        // The extended row's bid price must be the ticked bid read above, not the opening 1.08512.
        assertEquals(eurusd.getBid(), ((PriceView) row.findViewById(R.id.bid_price)).getPrice(), 0);
    }

    @Test
    public void aRowsMenuLeadsToTheSymbolsOrderBookSpecificationStatisticsOrderAndChart() {
        Activity activity = Quotes.open();
        Quotes.placeholders(activity, R.id.nav_books, R.id.nav_chart);

        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.menu_books));
        assertEquals(R.id.nav_books, Quotes.current(activity).getDestination().getId());
        assertEquals("EURUSD", Quotes.current(activity).getArguments().getString("symbol"));
        // Going back after each pick returns to the list, so the next Quotes.menu(activity, 0)
        // again opens EURUSD's menu.
        Quotes.back(activity);

        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.info));
        assertEquals(R.id.nav_symbol_info, Quotes.current(activity).getDestination().getId());
        // The specification screen is the only one here that takes the numeric symbol ID, under
        // "symbol_id"; the others take the name under "symbol".
        assertEquals(MarketCore.id("EURUSD"), Quotes.current(activity).getArguments().getLong("symbol_id"));
        Quotes.back(activity);

        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.stats));
        assertEquals(R.id.nav_market_stats, Quotes.current(activity).getDestination().getId());
        assertEquals("EURUSD", Quotes.current(activity).getArguments().getString("symbol"));
        Quotes.back(activity);

        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.new_order));
        assertEquals(R.id.nav_order, Quotes.current(activity).getDestination().getId());
        assertEquals("EURUSD", Quotes.current(activity).getArguments().getString("symbol"));
        Quotes.back(activity);

        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.chart));
        assertEquals(R.id.nav_chart, Quotes.current(activity).getDestination().getId());
    }

    @Test
    public void depthOfMarketIsOfferedOnlyForASymbolWithABookWhileConnected() {
        Activity activity = Quotes.open();
        // GBPUSD has no book
        assertFalse(booksItemEnabled(Quotes.menu(activity, 1)));
        // GBPUSD's menu is dismissed so that the next menu opened is the latest dialog for the
        // checks that follow.
        ShadowDialog.getLatestDialog().dismiss();

        AlertDialog menu = Quotes.menu(activity, 0);
        assertTrue(booksItemEnabled(menu));
        Terminal.peekInstance().networkDisconnect();
        DemoLogin.idle();
        // The same menu is read again after the disconnect, so the item's enabled state must
        // follow the connection while the dialog stays open.
        assertFalse(booksItemEnabled(menu));
    }

    /**
     * Finds the item whose text equals the localised menu_books title and reads its enabled state.
     * The adapter's items are MenuItems, so the cast holds. A menu without that item throws rather
     * than report false, so a missing item never passes as a disabled one.
     */
    private static boolean booksItemEnabled(AlertDialog menu) {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(menu.getContext().getString(R.string.menu_books)))
                return ((MenuItem) items.getItem(i)).isEnabled();
        throw new AssertionError("no depth of market item");
    }

    @Test
    public void theEditorReordersByDragDeletesCheckedRowsAndAdds() {
        Activity activity = Quotes.open();
        activity.findViewById(R.id.menu_selected_edit).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof SelectedEditFragment);

        // EURUSD's drag mark, dragged onto the third row
        OrderEditList list = DemoLogin.screen(activity).requireView().findViewById(R.id.symbols);
        View mark = list.getChildAt(0).findViewById(R.id.drag_mark);
        // Every event of the drag uses the horizontal centre of EURUSD's drag mark, so the touch
        // starts on the mark and stays in its column.
        float x = mark.getLeft() + mark.getWidth() / 2f;
        // The finger goes down on row 0, crosses row 1 and is lifted on row 2, so EURUSD moves
        // from index 0 to 2 and GBPUSD and USDJPY each move up one.
        touch(list, MotionEvent.ACTION_DOWN, x, center(list, 0));
        touch(list, MotionEvent.ACTION_MOVE, x, center(list, 1));
        touch(list, MotionEvent.ACTION_MOVE, x, center(list, 2));
        touch(list, MotionEvent.ACTION_UP, x, center(list, 2));
        assertEquals(Arrays.asList("GBPUSD", "USDJPY", "EURUSD", "XAUUSD", "US500", "BTCUSD"), NativeCore.selected);

        // delete mode: US500 checked, then the action mode's delete
        activity.findViewById(R.id.menu_action_delete).performClick();
        DemoLogin.idle();
        // After the reorder, index 4 is US500 (GBPUSD, USDJPY, EURUSD, XAUUSD, US500), which is
        // the row checked for deletion.
        list.performItemClick(list.getChildAt(4), 4, 4);
        // Closing the action mode applies the deletion. Both the native selection and the editor's
        // adapter must then hold five symbols.
        activity.findViewById(R.id.action_mode_close).performClick();
        DemoLogin.idle();
        assertEquals(Arrays.asList("GBPUSD", "USDJPY", "EURUSD", "XAUUSD", "BTCUSD"), NativeCore.selected);
        assertEquals(5, list.getAdapter().getCount());

        activity.findViewById(R.id.menu_selected_add).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof SymbolsFoldersFragment);
        // Two steps back: the folders screen returns to the editor, and the editor to the quotes
        // list, which must show the edited order.
        Quotes.back(activity);
        Quotes.back(activity);
        assertEquals(Arrays.asList("GBPUSD", "USDJPY", "EURUSD", "XAUUSD", "BTCUSD"), Quotes.symbols(activity));
    }

    /**
     * Returns the vertical middle of a row in the list's coordinates, so a touch at that y lands
     * on that row.
     */
    private static float center(View list, int row) {
        View child = ((OrderEditList) list).getChildAt(row);
        return child.getTop() + child.getHeight() / 2f;
    }

    /**
     * Builds an event whose down time and event time are both now, with meta state 0, dispatches
     * it to the view, and recycles it once dispatch returns.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
