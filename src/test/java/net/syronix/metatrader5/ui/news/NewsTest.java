/*
 * Drives the news area of a demo-logged-in app under Robolectric. It opens the list from the
 * drawer, reads headlines off the laid-out rows, opens items into the article view and steps
 * through them with next and previous. It also marks favourites and filters the list by category
 * or by favourites. Each helper does one UI action and then calls DemoLogin.idle, so the main
 * looper has run before the next read. DemoLogin.screen is the current fragment, and list, open
 * and every assertion look it up again each time, so they follow screen changes.
 */
package net.syronix.metatrader5.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.news.fragments.NewsCategoriesFragment;
import net.syronix.metatrader5.ui.news.fragments.NewsFragment;
import net.syronix.metatrader5.ui.news.fragments.NewsListFragment;
import net.syronix.metatrader5np.R;

import unnamed.DrawerMenuAdapter;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {
    /**
     * The list shows these headlines at positions 0 to 3 in this order. The article page shows the
     * same text inside an H3 heading, which is how the stepping assertions tell which item is
     * shown.
     */
    private static final String YEN = "Yen weakens after the trade data";
    private static final String GOLD = "Gold holds near its record";
    private static final String TECH = "Tech shares lead the morning gains";
    private static final String EURO = "Euro steady ahead of the central bank meeting";

    /**
     * Scans adapter positions until it finds the MenuItem2 whose menuId equals row, then clicks
     * that position with no row view. The position doubles as the item id.
     */
    private static void drawerRow(Activity activity, int row) {
        ListView rows = activity.findViewById(R.id.left_drawer);
        int position = 0;
        while (((DrawerMenuAdapter.MenuItem2) rows.getAdapter().getItem(position)).menuId != row)
            position++;
        rows.performItemClick(null, position, position);
        DemoLogin.idle();
    }

    /** Logged in with the demo account, the drawer's News row tapped. */
    private static Activity openNews() {
        // Asserting NewsListFragment here makes every test fail at once if the drawer did not lead
        // to the news list.
        Activity activity = DemoLogin.start();
        drawerRow(activity, R.id.nav_news);
        assertTrue(DemoLogin.screen(activity) instanceof NewsListFragment);
        return activity;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        DemoLogin.idle();
    }

    private static ListView list(Activity activity) {
        return DemoLogin.screen(activity).requireView().findViewById(R.id.content_list);
    }

    /** The headlines of the list. */
    private static List<String> headlines(Activity activity) {
        // Counts attached child views rather than adapter items, so only rows that are laid out
        // are read; all four items fit on the test screen.
        ListView list = list(activity);
        String[] headlines = new String[list.getChildCount()];
        for (int i = 0; i < headlines.length; i++)
            headlines[i] = ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.message)).getText().toString();
        return Arrays.asList(headlines);
    }

    private static void open(Activity activity, int position) {
        ListView list = list(activity);
        // Passes the row's own child view so the click listener gets a real view, then checks that
        // the article fragment replaced the list.
        list.performItemClick(list.getChildAt(position), position, position);
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof NewsFragment);
    }

    private static String page(Activity activity) {
        // Returns the HTML of the WebView's most recent loadDataWithBaseURL call. Each step to
        // another item loads a new page, so this always reflects the item now shown.
        return shadowOf((WebView) activity.findViewById(R.id.news_view)).getLastLoadDataWithBaseURL().data;
    }

    private static boolean enabled(Activity activity, int button) {
        // The menu id names a container, and the enabled flag that the test checks sits on its
        // first child.
        return ((ViewGroup) activity.findViewById(button)).getChildAt(0).isEnabled();
    }

    @Test
    public void newsAreReadSteppedThroughMarkedFavoriteAndFilteredByCategory() {
        Activity activity = openNews();
        assertEquals(Arrays.asList(YEN, GOLD, TECH, EURO), headlines(activity));

        // the body comes from the server; a MIME body shows as its text part's page
        open(activity, 1);
        // The body arrives from the server after the view opens, so the test waits for it before
        // asserting.
        DemoLogin.await(() -> page(activity).contains("Buyers stay active below the high \u2014 demand from funds is firm."));
        assertTrue(page(activity).contains("Buyers stay active below the high \u2014 demand from funds is firm."));
        // Previous moves to a higher position: from GOLD at 1 to TECH at 2, whose body keeps its
        // HTML markup.
        tap(activity, R.id.menu_previous_news);
        assertTrue(page(activity).contains("<p>Chip makers rose the most, <b>3%</b> on average.</p>"));
        // Two nexts go from 2 to 1 to 0, which lands on YEN.
        tap(activity, R.id.menu_next_news);
        tap(activity, R.id.menu_next_news);
        assertTrue(page(activity).contains("<H3>" + YEN + "</H3>"));

        // YEN is marked while shown. Back in the list, row 0 shows the favourite marker and row 1
        // does not.
        tap(activity, R.id.menu_news_favorites);
        tap(activity, R.id.actionbar_back);
        assertEquals(View.VISIBLE, list(activity).getChildAt(0).findViewById(R.id.favorite).getVisibility());
        assertEquals(View.GONE, list(activity).getChildAt(1).findViewById(R.id.favorite).getVisibility());

        // without the Forex category
        tap(activity, R.id.menu_news_categories);
        assertTrue(DemoLogin.screen(activity) instanceof NewsCategoriesFragment);
        View categories = DemoLogin.screen(activity).requireView();
        CheckBox forex = (CheckBox) ((ViewGroup) categories.findViewById(R.id.categories_list)).getChildAt(0);
        // The count in the label is the number of Forex items; unchecking it leaves 2 checked, and
        // applying the filter keeps only GOLD and TECH.
        assertEquals("Forex (2)", forex.getText().toString());
        forex.performClick();
        assertEquals("2", ((android.widget.TextView) categories.findViewById(R.id.categories_count)).getText().toString());
        categories.findViewById(R.id.layout_categories).performClick();
        DemoLogin.idle();
        assertEquals(Arrays.asList(GOLD, TECH), headlines(activity));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheList() {
        Activity activity = openNews();
        // Position 0 is the top of the list, so next is disabled, and tapping it anyway leaves YEN
        // shown.
        open(activity, 0);
        assertFalse(enabled(activity, R.id.menu_next_news));
        assertTrue(enabled(activity, R.id.menu_previous_news));
        tap(activity, R.id.menu_next_news);
        assertTrue(page(activity).contains("<H3>" + YEN + "</H3>"));

        tap(activity, R.id.actionbar_back);
        // Position 3 is the bottom, where previous is disabled and a tap leaves EURO shown.
        open(activity, 3);
        assertFalse(enabled(activity, R.id.menu_previous_news));
        assertTrue(enabled(activity, R.id.menu_next_news));
        tap(activity, R.id.menu_previous_news);
        assertTrue(page(activity).contains("<H3>" + EURO + "</H3>"));
    }

    @Test
    public void favoritesAreKeptAndTheirListMovesOnPastOneThatIsTakenOut() {
        Activity activity = openNews();
        // Marks GOLD (1) and EURO (3), returning to the list after each.
        for (int position : new int[] {1, 3}) {
            open(activity, position);
            tap(activity, R.id.menu_news_favorites);
            tap(activity, R.id.actionbar_back);
        }
        // kept when the news are left and opened again
        drawerRow(activity, R.id.nav_mailbox);
        drawerRow(activity, R.id.nav_news);
        tap(activity, R.id.menu_news_categories);
        View categories = DemoLogin.screen(activity).requireView();
        assertEquals("2", ((android.widget.TextView) categories.findViewById(R.id.favorites_count)).getText().toString());
        categories.findViewById(R.id.layout_favorites).performClick();
        DemoLogin.idle();
        assertEquals(Arrays.asList(GOLD, EURO), headlines(activity));

        // taken out of the favourites, the item gives way to the next older favourite
        open(activity, 0);
        tap(activity, R.id.menu_news_favorites);
        tap(activity, R.id.menu_previous_news);
        assertTrue(page(activity).contains("<H3>" + EURO + "</H3>"));
        tap(activity, R.id.actionbar_back);
        assertEquals(Arrays.asList(EURO), headlines(activity));
    }

    @Test
    public void theNewsSteppedToStaysShownAfterTheAppIsPausedAndResumed() {
        Activity activity = openNews();
        // Open EURO at 3, then next moves to TECH at 2, so the shown page differs from the item
        // originally opened.
        open(activity, 3);
        tap(activity, R.id.menu_next_news);
        assertTrue(page(activity).contains("Chip makers"));

        // paused and resumed, as under a dialog
        Fragment news = DemoLogin.screen(activity);
        // Capping the fragment at STARTED pauses it, and raising the cap to RESUMED resumes it.
        // The page must still be TECH, not the item the view was opened with.
        news.getParentFragmentManager().beginTransaction().setMaxLifecycle(news, Lifecycle.State.STARTED).commitNow();
        news.getParentFragmentManager().beginTransaction().setMaxLifecycle(news, Lifecycle.State.RESUMED).commitNow();
        DemoLogin.idle();
        assertTrue(page(activity).contains("Chip makers"));
    }
}
