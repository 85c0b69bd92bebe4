/*
 * Tests broker search: search sets the query without submitting it, advances the looper 600 ms and
 * settles pending work before returning the results list, and company reads a row's broker record.
 * The tests cover a three-letter match, the info button, and the fallback lists for short or
 * failing queries and for the dev query.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.types.BrokerRecord;
import net.syronix.metatrader5.ui.accounts.fragments.AccountTypeFragment;
import net.syronix.metatrader5.ui.accounts.fragments.BrokerInfoFragment;
import net.syronix.metatrader5.ui.accounts.fragments.BrokerSearchFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class BrokersTest extends AppTest {
    private static ListView search(Activity activity, String text) {
        ((SearchView) activity.findViewById(R.id.filter)).setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DemoLogin.idle();
        return activity.findViewById(R.id.brokers);
    }

    private static String company(ListView list, int row) {
        return ((BrokerRecord) list.getAdapter().getItem(row)).getCompany();
    }

    @Test
    public void typingThreeLettersFindsTheBrokerAndItsRowLeadsToTheAccountType() {
        Activity activity = StartApp.launch();
        DemoLogin.menu(activity, R.id.menu_account_add);
        assertTrue(DemoLogin.screen(activity) instanceof BrokerSearchFragment);

        // A three-letter query runs the search and returns a single match.
        ListView list = search(activity, "Map");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Maple Trade Group", company(list, 0));
        // Picking the broker adds its servers to ServersBase, which the last check reads by server
        // name.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DemoLogin.idle();

        assertTrue(DemoLogin.screen(activity) instanceof AccountTypeFragment);
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains("Maple Trade Group"));
        // the broker's servers joined the servers base
        assertEquals("Maple Trade Group", ServersBase.find("MapleTrade-Demo").company);
    }

    @Test
    public void theInfoButtonShowsTheBrokersDetails() {
        Activity activity = StartApp.launch();
        DemoLogin.menu(activity, R.id.menu_account_add);
        ListView list = search(activity, "harbor");
        ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(2).performClick();
        DemoLogin.idle();

        assertTrue(DemoLogin.screen(activity) instanceof BrokerInfoFragment);
        List<String> texts = StartApp.texts(activity.getWindow().getDecorView());
        // The id and the address must each appear as a separate text on the details screen.
        assertTrue(texts.contains("HM-4471"));
        assertTrue(texts.contains("compliance@harbor-markets.example"));
    }

    @Test
    public void shortQueriesAndFailedSearchesListTheLocalBrokersAndDevListsTheDevServer() {
        Activity activity = StartApp.launch();
        DemoLogin.menu(activity, R.id.menu_account_add);
        // the servers base's brokers, one per company
        ListView list = search(activity, "Ma");
        // Two letters are too few for a search, so the list shows the local fallback with two
        // rows.
        assertEquals(2, list.getAdapter().getCount());
        list = search(activity, "nothing like it");
        // A query with no results falls back to the same two local brokers.
        assertEquals(2, list.getAdapter().getCount());
        list = search(activity, "dev");
        // The dev query lists only the dev server's record.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("SyroNix-Dev", ((BrokerRecord) list.getAdapter().getItem(0)).getServerName());
        // Status 0 shows that none of these searches started a connection.
        assertEquals(0, AccountsCore.status);
    }
}
