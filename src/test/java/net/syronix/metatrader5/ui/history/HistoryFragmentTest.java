/*
 * Checks the history tab against history made by trading through the app: a round trip opens and
 * closes a position via the History helpers. The tests read records from the list, texts from the
 * summary, and the period and range the app passes to NativeCore. The period and sort tests
 * restart the app after clearing NativeCore's saved values, so what is read after the launch must
 * come from the app's own stored choice. The default time zone is saved and restored around every
 * test because one test moves it to UTC+3.
 */
package net.syronix.metatrader5.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.trade.TradeRecordView;
import net.syronix.metatrader5.ui.trade.Trading;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;
import net.syronix.stubs.TradeCore;

import unnamed.DeviceUtils;

/**
 * The history tab, with history made by trading through the app's order screen and trade list.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest extends AppTest {
    /**
     * Taken when the test instance is created, before any test changes the zone, so tearDown can
     * put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Forces the phone layout, which the ids and list positions these tests use depend on.
        DeviceUtils.setTabletMode(false);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Logs in, buys the lots at the market and closes the position, through the app; its id. */
    private static long roundTrip(Activity activity, String symbol, int type, String lots) {
        History.order(activity, symbol, type, lots);
        // The position just opened is taken as the last one in TradeCore's current position list,
        // before it is closed.
        long position = TradeCore.current.positions.get(TradeCore.current.positions.size() - 1).id;
        History.close(activity, position);
        return position;
    }

    @Test
    public void theHistoryTabShowsPositionsDealsAndOrdersWithTheirSummariesAndARowItsDetails() {
        Activity activity = Trading.open();
        long buy = roundTrip(activity, "EURUSD", 0, "1");

        // positions: the deposit and the closed position, with the spread lost
        History.open(activity);
        // Two rows: row 0 is the deposit (type 2) and row 1 is the closed buy.
        List<Object> rows = History.rows(activity);
        assertEquals(2, rows.size());
        assertEquals(2, ((HistoryPosition) rows.get(0)).type);
        HistoryPosition position = (HistoryPosition) rows.get(1);
        assertEquals(buy, position.id);
        // The round trip loses 18.00, so the balance is 10 000.00 - 18.00 = 9 982.00, and the last
        // total field, total_profit, also reads -18.00.
        assertEquals(-18.0, position.profit, 1e-9);
        // Amounts are grouped with a space, and the three 0.00 after the drawn items are
        // commission, commission fee and swap, in the order History.summary adds them.
        assertEquals(Arrays.asList("Profit", "-18.00", "Credit", "0.00", "Deposit", "10 000.00", "Withdrawal", "0.00",
                "Balance", "9 982.00", "0.00", "0.00", "0.00", "-18.00"), History.summary(activity));

        // a tap shows the position's details under its row
        TradeRecordView row = (TradeRecordView) History.list(activity).getChildAt(1);
        // Row 1 is the closed position; a tap expands it, and the one-second wait lets the
        // expansion finish before it is drawn.
        row.performClick();
        Trading.idleFor(1000);
        assertTrue(row.isExpanded());
        // The expanded row draws the position id preceded by "#".
        assertTrue(History.drawn(row).contains("#" + buy));

        // deals: the deposit, in and out, with the deals' money
        History.tab(activity, 1);
        // Three deals: the deposit, then the entry in (entry 0) and the entry out (entry 1).
        rows = History.rows(activity);
        assertEquals(3, rows.size());
        assertEquals(0, ((TradeDeal) rows.get(1)).entry);
        assertEquals(1, ((TradeDeal) rows.get(2)).entry);
        assertTrue(History.summary(activity).containsAll(Arrays.asList("Deposit", "10 000.00", "Balance", "9 982.00")));

        // orders: the buy and the sell that closed it, with their counts
        History.tab(activity, 2);
        // Two orders, the buy and the closing sell, both filled; the summary's first six texts are
        // the counts, 2 total, 2 filled and 0 canceled.
        rows = History.rows(activity);
        assertEquals(2, rows.size());
        assertEquals(TradeOrder.ORDER_STATE_FILLED, ((TradeOrder) rows.get(1)).state);
        assertEquals(Arrays.asList("Total", "2", "Filled", "2", "Canceled", "0"),
                History.summary(activity).subList(0, 6));
    }

    @Test
    public void eachPeriodReachesTheTerminalAndTheChoiceIsKeptAcrossARestart() {
        // UTC+3 is used so that a local midnight falls three hours before the UTC midnight of the
        // same date, which the custom range below relies on.
        ZoneId local = ZoneOffset.ofHours(3);
        TimeZone.setDefault(TimeZone.getTimeZone(local));
        Activity activity = Trading.open();
        roundTrip(activity, "EURUSD", 0, "1");
        History.open(activity);

        LocalDate today = LocalDate.now(local);
        // Start days for periods 0 to 3 in the period list: today, a week ago, a month ago and
        // three months ago, all at local midnight.
        LocalDate[] starts = {today, today.minusDays(7), today.minusMonths(1), today.minusMonths(3)};
        for (int period = 0; period < 4; period++) {
            History.period(activity, period);
            assertEquals(period, NativeCore.historyPeriod);
            assertEquals(starts[period].atStartOfDay(local).toInstant().toEpochMilli(), NativeCore.historyFrom);
            // The round trip was made today, so all four periods still show the deposit and the
            // position.
            assertEquals(2, History.rows(activity).size());
        }

        // a custom range of two days before today: from the first one's local midnight to the end
        // of the last one, and none of today's history
        History.period(activity, 4);
        // The date picker deals in UTC midnights, so the two days, three and two days before
        // today, are given that way.
        long first = today.minusDays(3).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        long last = today.minusDays(2).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        History.pickDays(activity, first, last);
        // The range starts at local midnight of the first day, UTC midnight less three hours: a
        // day at 00:00Z is 03:00 local, and local midnight is 21:00Z the evening before.
        long from = first - 3 * 3600000L;
        // The range ends at local midnight after the last day: its UTC midnight plus 86 400 000 ms
        // less the three hours.
        long to = last + 86400000L - 3 * 3600000L;
        assertEquals(4, NativeCore.historyPeriod);
        assertEquals(from, NativeCore.historyFrom);
        assertEquals(to, NativeCore.historyTo);
        // Nothing is shown because the trades were made today, outside the two-day range.
        assertEquals(0, History.rows(activity).size());

        // a new start of the app (and of the terminal's library) asks for the same period
        StartApp.close();
        // NativeCore's values are cleared after the app is closed, so after the new launch they
        // can only come from what the app stored.
        NativeCore.historyPeriod = 0;
        NativeCore.historyFrom = NativeCore.historyTo = 0;
        activity = StartApp.launch();
        assertEquals(4, NativeCore.historyPeriod);
        assertEquals(from, NativeCore.historyFrom);
        assertEquals(to, NativeCore.historyTo);
        History.open(activity);
        DemoLogin.menu(activity, R.id.menu_periodicity);
        ListView periods = (ListView) History.latestPopup().getContentView();
        View custom = periods.getAdapter().getView(4, null, periods);
        // Only the chosen period's row shows its check: custom (4) is visible and today (0) is
        // invisible.
        assertEquals(View.VISIBLE, custom.findViewById(R.id.check).getVisibility());
        assertEquals(View.INVISIBLE, periods.getAdapter().getView(0, null, periods).findViewById(R.id.check).getVisibility());
    }

    @Test
    public void aSymbolFiltersTheTabAndEachPickOfASortModeFlipsItsDirection() {
        Activity activity = Trading.open();
        // EURUSD is bought with 1 lot and GBPUSD is sold with 0.5, so their volumes differ for the
        // sort by volume.
        long euro = roundTrip(activity, "EURUSD", 0, "1");
        long pound = roundTrip(activity, "GBPUSD", 1, "0.5");
        History.open(activity);

        History.pick(activity, R.id.menu_history_symbols, "GBPUSD");
        List<Object> rows = History.rows(activity);
        assertEquals(1, rows.size());
        assertEquals(pound, ((HistoryPosition) rows.get(0)).id);
        assertTrue(StartApp.texts(activity.findViewById(R.id.tool_bar)).contains("GBPUSD"));
        // the summary is the filtered records': no deposit
        assertTrue(History.summary(activity).containsAll(Arrays.asList("Deposit", "0.00")));
        History.pick(activity, R.id.menu_history_symbols, activity.getString(R.string.all_symbols));
        // All symbols again: the deposit and both positions.
        assertEquals(3, History.rows(activity).size());

        // by volume: the first pick sorts largest first, the next smallest first
        History.pick(activity, R.id.menu_history_sort, "Volume");
        // The first pick of Volume sorts largest first, so the 1-lot EURUSD comes before the
        // 0.5-lot GBPUSD.
        rows = History.rows(activity);
        assertEquals(euro, ((HistoryPosition) rows.get(0)).id);
        assertEquals(pound, ((HistoryPosition) rows.get(1)).id);
        // The entry's title now carries the arrow, and picking it again flips the order to
        // smallest first: the deposit (type 2) comes first and EURUSD last.
        History.pick(activity, R.id.menu_history_sort, "Volume \u25BC");
        rows = History.rows(activity);
        assertEquals(2, ((HistoryPosition) rows.get(0)).type);
        assertEquals(euro, ((HistoryPosition) rows.get(2)).id);

        // the deals tab sorts its deals: by symbol, the other way round each pick, kept across a restart
        History.tab(activity, 1);
        // The first Symbol pick on the deals tab puts GBPUSD first.
        History.pick(activity, R.id.menu_history_sort, "Symbol");
        assertEquals("GBPUSD", ((TradeDeal) History.rows(activity).get(0)).symbol);
        StartApp.close();
        // NativeCore's sort modes are zeroed while the app is closed, so the order seen after the
        // launch must be restored by the app itself.
        Arrays.fill(NativeCore.historySortMode, 0);
        activity = StartApp.launch();
        History.open(activity);
        History.tab(activity, 1);
        rows = History.rows(activity);
        assertEquals("GBPUSD", ((TradeDeal) rows.get(0)).symbol);
        // The deposit deal has an empty symbol and ends the list in this order; the next pick
        // flips it to the front.
        assertEquals("", ((TradeDeal) rows.get(rows.size() - 1)).symbol);
        History.pick(activity, R.id.menu_history_sort, "Symbol \u25BC");
        assertEquals("", ((TradeDeal) History.rows(activity).get(0)).symbol);
    }

    @Test
    public void aDealTheServerMakesWhileTheHistoryIsShownAppearsInIt() {
        Activity activity = Trading.open();
        History.open(activity);
        History.tab(activity, 1);
        // Before any trading the deals tab holds just the deposit.
        assertEquals(1, History.rows(activity).size());

        // a position opened from another terminal
        Trading.trade("USDJPY", 0, 0.1, 0);
        // Trading.trade makes the deal outside the app's screens, and the shown list picks it up
        // without any tap.
        List<Object> rows = History.rows(activity);
        assertEquals(2, rows.size());
        assertEquals("USDJPY", ((TradeDeal) rows.get(1)).symbol);
        assertFalse(History.summary(activity).isEmpty());
    }
}
