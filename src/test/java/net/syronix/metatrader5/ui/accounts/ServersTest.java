/*
 * Drives the server list screen through Robolectric. A test opens the list by navigation with a
 * Bundle of arguments, types a filter, waits until exactly one server remains and clicks it. It
 * then checks the screen the list returns to. openAccountParams reaches the list from a broker's
 * demo registration, while the first test opens it straight from the launched app with a login in
 * its arguments. The picked server and the opener's own arguments come back in that screen's
 * arguments. On the registration path, the chosen server decides the group written into
 * AccountRegistration.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.accounts.fragments.AccountParamsFragment;
import net.syronix.metatrader5.ui.accounts.fragments.AccountsFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;

import unnamed.AccountRegistration;

@RunWith(RobolectricTestRunner.class)
public class ServersTest extends AppTest {
    /** Opens the server list as a screen does (with its own state) and picks the first server the filter leaves. */
    /** Opens a demo registration with the broker and picks its server matching the filter. */
    private static Activity openAccountParams(String broker, String filter) {
        Activity activity = AccountTypeTest.openBroker(broker);
        activity.findViewById(R.id.register_demo).performClick();
        // Idling after the click lets the demo registration screen settle before pickServer
        // navigates from it, since pickServer finds its nav controller through the current screen.
        DemoLogin.idle();
        Bundle args = new Bundle();
        // The list hands its arguments on to the screen it returns to, so the account type set
        // here reaches the parameters form.
        args.putInt("account_type", 1);
        pickServer(activity, args, filter);
        return activity;
    }

    private static void pickServer(Activity activity, Bundle args, String filter) {
        // The list is opened from the current screen's nav controller, so picking a server pops
        // back to that same screen; args become the list's own arguments.
        NavHostFragment.findNavController(DemoLogin.screen(activity)).navigate(R.id.nav_server_list, args);
        DemoLogin.idle();
        ((EditText) activity.findViewById(R.id.filter)).setText(filter);
        // Setting the text alone does not filter: the main looper is advanced 600 ms so that work
        // posted with a delay of up to that long runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Waits for exactly one row, so the filter must single out one server; a filter matching
        // none or several servers never meets this condition.
        DemoLogin.await(() -> ((ListView) activity.findViewById(R.id.servers)).getAdapter().getCount() == 1);
        ListView list = activity.findViewById(R.id.servers);
        // The row's own view is built from the adapter and passed with position 0 and id 0, as a
        // tap on the first row would pass them.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DemoLogin.idle();
    }

    @Test
    public void thePickedServerGoesBackToTheScreenThatOpenedTheList() {
        Activity activity = StartApp.launch();
        Bundle state = new Bundle();
        // A value put in the opener's state must survive the round trip through the list; it is
        // checked again after the pick.
        state.putLong("Bind.Login", 5000123);
        pickServer(activity, state, "harbor");

        assertTrue(DemoLogin.screen(activity) instanceof AccountsFragment);
        ServerRecord picked = DemoLogin.screen(activity).requireArguments().getParcelable("Bind.server");
        assertEquals("HarborMarkets-Demo", picked.name);
        assertEquals(5000123, DemoLogin.screen(activity).requireArguments().getLong("Bind.Login"));
    }

    @Test
    public void theAccountParametersTakeTheRegistrationsDetails() {
        Activity activity = openAccountParams("SyroNix", "syronix");
        assertTrue(DemoLogin.screen(activity) instanceof AccountParamsFragment);
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains("SyroNix-Demo"));

        View form = DemoLogin.screen(activity).requireView();
        assertTrue(form.findViewById(R.id.request_button).isEnabled());
        DemoLogin.type(form, R.id.name, "Anna");
        DemoLogin.type(form, R.id.phone, "+442079460000");
        DemoLogin.type(form, R.id.email, "anna@mail.example");
        form.findViewById(R.id.request_button).performClick();
        // A name of four letters is refused with the too-short toast, formatted with the minimum
        // of 8, and nothing is registered yet.
        assertEquals(activity.getString(R.string.name_to_short, 8), ShadowToast.getTextOfLatestToast());
        DemoLogin.type(form, R.id.name, "Anna Bergman");
        form.findViewById(R.id.request_button).performClick();
        DemoLogin.idle();
        assertEquals("Anna Bergman", AccountRegistration.getInstance().getFirstName());
        // The Java literal holds a single backslash, so the group is demo\forex-netting-eur.
        assertEquals("demo\\forex-netting-eur", AccountRegistration.getInstance().getGroupName());
    }

    @Test
    public void aServerWithOnlyHedgingGroupsOffersThem() {
        Activity activity = openAccountParams("Maple", "maple");
        View form = DemoLogin.screen(activity).requireView();
        DemoLogin.type(form, R.id.name, "Anna Bergman");
        DemoLogin.type(form, R.id.phone, "+442079460000");
        DemoLogin.type(form, R.id.email, "anna@mail.example");
        form.findViewById(R.id.request_button).performClick();
        DemoLogin.idle();
        assertEquals("demo\\maple-usd", AccountRegistration.getInstance().getGroupName());
    }
}
