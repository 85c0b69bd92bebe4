/*
 * Adds symbols to the quotes list from the folders screen, its filter and the system search, and
 * opens a symbol's specification and statistics from a row's menu. Folder contents and search
 * results load in the background, so each step waits with DemoLogin.await before reading an
 * adapter. Additions are read back from NativeCore.selected or the quotes list, and the list's
 * limit of ten symbols is checked through the toast.
 */
package net.syronix.metatrader5.ui.symbols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.selected.Quotes;
import net.syronix.metatrader5.ui.selected.SelectedFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.MarketCore;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;

import unnamed.PeriodFormatter;

@RunWith(RobolectricTestRunner.class)
public class SymbolsTest extends AppTest {
    /**
     * Opens the quotes list and taps its add button, which leads to the folders screen.
     */
    private static Activity openFolders() {
        Activity activity = Quotes.open();
        activity.findViewById(R.id.menu_selected_add).performClick();
        DemoLogin.idle();
        return activity;
    }

    /**
     * Collects a group's child names through the adapter, so rows that are not laid out are
     * included too.
     */
    private static List<String> children(ExpandableListView folders, int group) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = folders.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(group); i++)
            names.add(adapter.getChild(group, i).toString());
        return names;
    }

    /**
     * Converts a packed group or child position to the flat position and clicks the child view at
     * that offset from the first visible row, then idles so the tap's effect is in place.
     */
    private static void tap(ExpandableListView folders, long packedPosition) {
        int position = folders.getFlatListPosition(packedPosition);
        folders.performItemClick(folders.getChildAt(position - folders.getFirstVisiblePosition()), position, 0);
        DemoLogin.idle();
    }

    @Test
    public void aSymbolIsAddedFromItsFolderAndFromTheFoldersSearch() {
        Activity activity = openFolders();
        ExpandableListView folders = DemoLogin.screen(activity).requireView().findViewById(R.id.symbols_list);
        // The four folders load asynchronously, so their count is awaited before the first tap.
        DemoLogin.await(() -> folders.getExpandableListAdapter().getGroupCount() == 4);

        // a folder's symbols load on its first tap: those not in the quotes list
        tap(folders, ExpandableListView.getPackedPositionForGroup(1));
        assertEquals(Arrays.asList("XAGUSD", "XPTUSD"), children(folders, 1));
        // Tapping child 0 adds XAGUSD, and the symbol drops out of the folder.
        tap(folders, ExpandableListView.getPackedPositionForChild(1, 0));
        assertEquals(Arrays.asList("XPTUSD"), children(folders, 1));

        SearchView search = DemoLogin.screen(activity).requireView().findViewById(R.id.filter);
        // The filter works on the typed text without submitting. It narrows the list to the single
        // group holding AUDUSD.
        search.setQuery("aud", false);
        DemoLogin.await(() -> folders.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(Arrays.asList("AUDUSD"), children(folders, 0));
        tap(folders, ExpandableListView.getPackedPositionForChild(0, 0));

        Quotes.back(activity);
        // New symbols follow the six opening ones in the order they were added: XAGUSD, then
        // AUDUSD.
        assertEquals(Arrays.asList("EURUSD", "GBPUSD", "USDJPY", "XAUUSD", "US500", "BTCUSD", "XAGUSD", "AUDUSD"),
                Quotes.symbols(activity));
    }

    /**
     * Delivers ACTION_SEARCH to the running activity through onNewIntent, as the system search
     * does, and idles so the results screen opens.
     */
    private static void search(Activity activity, String query) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        DemoLogin.idle();
    }

    /**
     * Returns the results list once its adapter holds at least one row, since results arrive
     * asynchronously.
     */
    private static ListView found(Activity activity) {
        ListView found = DemoLogin.screen(activity).requireView().findViewById(R.id.symbols_list);
        DemoLogin.await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        return found;
    }

    /** Taps the found symbol, and lets its row fade out. */
    private static void add(ListView found, String symbol) {
        for (int i = 0; i < found.getAdapter().getCount(); i++)
            if (found.getAdapter().getItem(i).toString().equals(symbol)) {
                found.performItemClick(found.getChildAt(i - found.getFirstVisiblePosition()), i, i);
                Quotes.idleFor(200);
                return;
            }
        throw new AssertionError("not found: " + symbol);
    }

    @Test
    public void theSystemSearchListsFoundSymbolsToAddUntilTheQuotesListIsFull() {
        Activity activity = openFolders();
        search(activity, "xpt");
        assertTrue(DemoLogin.screen(activity) instanceof SymbolsFragment);
        add(found(activity), "XPTUSD");
        // the last found symbol added, the screen goes back
        assertTrue(NativeCore.selected.contains("XPTUSD"));
        // "xpt" finds only XPTUSD, so adding it empties the results and the screen returns to the
        // folders.
        assertTrue(DemoLogin.screen(activity) instanceof SymbolsFoldersFragment);

        search(activity, "usd");
        ListView found = found(activity);
        add(found, "USDCHF");
        add(found, "AUDUSD");
        add(found, "USDCAD");
        // Six opening symbols plus XPTUSD make 7, and USDCHF, AUDUSD and USDCAD make 10. The three
        // added rows leave the results, which then hold 8.
        assertEquals(10, NativeCore.selected.size());
        assertEquals(8, found.getAdapter().getCount());
        add(found, "XAGUSD");
        // With ten symbols the list is full: adding XAGUSD only shows the marketwatch_full toast,
        // and the count stays at 10.
        assertEquals(activity.getString(R.string.marketwatch_full), ShadowToast.getTextOfLatestToast());
        assertEquals(10, NativeCore.selected.size());
    }

    @Test
    public void aSymbolsSpecificationAndItsStatisticsThatFollowTheTicks() {
        Activity activity = Quotes.open();
        // Row 5 is BTCUSD.
        Quotes.pick(Quotes.menu(activity, 5), activity.getString(R.string.info));
        View info = DemoLogin.screen(activity).requireView();
        // The specification fills in asynchronously, so the swap rates section is awaited before
        // its texts are read.
        DemoLogin.await(() -> info.findViewById(R.id.symbol_info_swap_rates) != null);
        assertTrue(StartApp.texts(activity.findViewById(R.id.tool_bar)).contains("BTCUSD"));
        // every day's rate, Saturday's too
        assertEquals(Arrays.asList("SWAP RATES", "Sunday", "1", "Monday", "1", "Tuesday", "1", "Wednesday", "1",
                "Thursday", "1", "Friday", "1", "Saturday", "1"), StartApp.texts(info.findViewById(R.id.symbol_info_swap_rates)));
        // only a symbol with a page gets the toolbar item that opens it
        assertTrue(activity.findViewById(R.id.menu_symbol_page) == null);
        Quotes.back(activity);
        // an index leaves its swaps out and takes a forex symbol's: none
        Quotes.pick(Quotes.menu(activity, 4), activity.getString(R.string.info));
        DemoLogin.await(() -> activity.findViewById(R.id.swap_long) != null);
        assertTrue(StartApp.texts(activity.findViewById(R.id.swap_long)).contains("0"));
        Quotes.back(activity);
        // EURUSD, on row 0, is a symbol with a page, so its toolbar item is awaited, and a click
        // must start a view of that page.
        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.info));
        DemoLogin.await(() -> activity.findViewById(R.id.menu_symbol_page) != null);
        activity.findViewById(R.id.menu_symbol_page).performClick();
        assertEquals("https://www.trading-app.example/symbols/EURUSD", shadowOf(activity).getNextStartedActivity().getDataString());
        Quotes.back(activity);

        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.stats));
        ViewGroup stats = DemoLogin.screen(activity).requireView().findViewById(R.id.info);
        List<String> texts = StartApp.texts(stats);
        // The value sits in the text right after the price_bid label, so it is found one index
        // past the label.
        assertEquals("1.08512", texts.get(texts.indexOf(activity.getString(R.string.price_bid)) + 1));
        // EURUSD ticks, and the next refresh shows it
        Quotes.idleFor(MarketCore.TICK_PERIOD + 50);
        texts = StartApp.texts(stats);
        // The expected bid is formatted to 5 digits, as the screen shows it, so the two strings
        // compare exactly.
        String bid = PeriodFormatter.formatPrice(Terminal.peekInstance().selectedGet("EURUSD").getBid(), 5, 0);
        assertTrue(!bid.equals("1.08512"));
        assertEquals(bid, texts.get(texts.indexOf(activity.getString(R.string.price_bid)) + 1));
    }

    @Test
    public void theSymbolScreensCloseWithoutASymbolOfTheList() {
        Activity activity = Quotes.open();
        // With no symbol argument the specification screen closes at once, leaving the quotes
        // list.
        Quotes.navigation(activity).navigate(R.id.nav_symbol_info);
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof SelectedFragment);

        Bundle args = new Bundle();
        args.putString("symbol", "USTEC");
        // A symbol that is not in the list makes the statistics screen close the same way.
        Quotes.navigation(activity).navigate(R.id.nav_market_stats, args);
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof SelectedFragment);
    }
}
