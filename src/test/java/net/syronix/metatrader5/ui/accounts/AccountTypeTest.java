/*
 * Walks from launch to a broker's account type screen, then checks which registration choices it
 * offers and that its login form validates and connects. openBroker is shared within the package:
 * it opens broker search from the accounts menu, types the query without submitting it, lets the
 * search run and picks the first result.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.fragments.AccountTypeFragment;
import net.syronix.metatrader5.ui.accounts.fragments.AccountsFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AccountTypeTest extends AppTest {
    /** From the start: accounts, add, search the broker, its row. */
    static Activity openBroker(String query) {
        Activity activity = StartApp.launch();
        DemoLogin.menu(activity, R.id.menu_account_add);
        ((SearchView) activity.findViewById(R.id.filter)).setQuery(query, false);
        // Advances the main looper 600 ms so the search work posted after typing can run;
        // DemoLogin.idle then settles whatever it queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DemoLogin.idle();
        ListView list = activity.findViewById(R.id.brokers);
        // The first row is clicked, so the query must put the wanted broker at the top of the
        // results.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DemoLogin.idle();
        return activity;
    }

    @Test
    public void aBrokerWithRealGroupsOffersBothAccountsAndTheLoginFormConnects() {
        Activity activity = openBroker("Harbor");
        assertTrue(DemoLogin.screen(activity) instanceof AccountTypeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_demo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_real).getVisibility());
        // The hidden preliminary loader shows that the broker's data had finished loading before
        // the buttons were checked.
        assertEquals(View.GONE, activity.findViewById(R.id.preliminary_loader).getVisibility());

        View form = DemoLogin.screen(activity).requireView();
        // Validation runs in order: an empty login reports login_required before the password is
        // looked at, and then an empty password reports password_required.
        form.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.login_required), ShadowToast.getTextOfLatestToast());
        DemoLogin.type(form, R.id.login, "7000100");
        form.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());

        DemoLogin.type(form, R.id.password, "Live-pass1");
        ((Spinner) form.findViewById(R.id.server)).setSelection(1);
        form.findViewById(R.id.login_button).performClick();
        DemoLogin.await(() -> AccountsCore.status == 4);
        assertEquals(7000100, AccountsCore.login);
        assertTrue(DemoLogin.screen(activity) instanceof AccountsFragment);
    }

    @Test
    public void aDemoOnlyBrokerHidesTheRealAccount() {
        Activity activity = openBroker("Maple");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_demo).getVisibility());
        // A demo-only broker hides the real button with GONE, not INVISIBLE, so the button takes
        // no room in the layout.
        assertEquals(View.GONE, activity.findViewById(R.id.register_real).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preliminary_loader).getVisibility());
    }
}
