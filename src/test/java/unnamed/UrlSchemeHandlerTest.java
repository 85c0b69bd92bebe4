package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static net.syronix.whitelabel.WhiteLabelsLoaderTest.await;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.accounts.fragments.LoginFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.LabelsServer;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class UrlSchemeHandlerTest extends AppTest {
    @Before
    public void setUp() throws Exception {
        LabelsServer.start();
    }

    @After
    public void tearDown() {
        LabelsServer.stop();
    }

    /**
     * Opens the link as a browser would; destinations the graph lacks yet (their screens are other
     * areas') get a plain stand-in, so that the navigation the link asks for can be seen.
     */
    private static Activity open(String link) {
        Activity activity = StartApp.open(Uri.parse(link));
        NavController navigation = NavHostFragment.findNavController(DemoLogin.content(activity));
        for (int id : new int[] {R.id.nav_chart, R.id.nav_trade}) {
            // Each id the graph lacks gets a FragmentNavigator destination showing a bare androidx
            // Fragment; ids the graph already has are left alone.
            if (navigation.getGraph().findNode(id) == null) {
                FragmentNavigator.Destination screen = new FragmentNavigator.Destination(
                        navigation.getNavigatorProvider().getNavigator(FragmentNavigator.class));
                screen.setId(id);
                screen.setClassName(Fragment.class.getName());
                navigation.getGraph().addDestination(screen);
            }
        }
        return activity;
    }

    private static NavBackStackEntry current(Activity activity) {
        // The main controller's current entry; its destination and arguments show where the link
        // led.
        return NavHostFragment.findNavController(DemoLogin.content(activity)).getCurrentBackStackEntry();
    }

    @Test
    public void aChartLinkLogsInAddsItsSymbolsAndOpensTheChart() {
        Activity activity = open("syronix://chart/EURUSD/H1?login=5000123&password=Demo-pass1&server=SyroNix-Demo&symbols=USDCAD,XAGUSD");
        // Both conditions are awaited together, then asserted one by one below, so a timeout shows
        // which of them failed.
        await(() -> AccountsCore.status == 4 && current(activity).getDestination().getId() == R.id.nav_chart);

        assertEquals(4, AccountsCore.status);
        assertEquals(DemoLogin.LOGIN, AccountsBase.getInstance().accountCurrent().login);
        assertEquals(R.id.nav_chart, current(activity).getDestination().getId());
        // The path after chart gives the arguments, EURUSD as symbols and H1 as period, while the
        // symbols parameter adds USDCAD and XAGUSD to the selected symbols.
        Bundle args = current(activity).getArguments();
        assertEquals("EURUSD", args.getString("symbols"));
        assertEquals("H1", args.getString("period"));
        assertTrue(NativeCore.selected.containsAll(List.of("USDCAD", "XAGUSD")));
        // the link that started the app leaves out the first start's demo offer
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLinkForAnUnknownServerLoadsItsLabelsAndThenAsksToLogIn() {
        // Acme-Live is in no labels yet, so the link first makes the app request them.
        Activity activity = open("syronix://trade?login=7100050&server=Acme-Live");
        await(() -> DemoLogin.screen(activity) instanceof LoginFragment);

        // The request named Acme-Live and SyroNix-Demo and got 200; Acme-Live then becomes the
        // only favourite.
        assertTrue(LabelsServer.answers.contains("200 Acme-Live,SyroNix-Demo"));
        assertEquals(List.of("Acme-Live"), ServersBase.getFavorites());
        assertTrue(StartApp.texts(DemoLogin.screen(activity).requireView()).containsAll(List.of("Acme-Live", "7100050")));
        NavController navigation = NavHostFragment.findNavController(DemoLogin.content(activity));
        // Trade is one step back, so leaving the login screen returns to the screen the link asked
        // for.
        assertEquals(R.id.nav_trade, navigation.getPreviousBackStackEntry().getDestination().getId());
    }

    @Test
    public void aLinkWithoutThePasswordOfANewAccountOpensTheLoginScreenAndGoesOnOnceLoggedIn() {
        Activity activity = open("syronix://chart/EURUSD?login=5000123&server=SyroNix-Demo");
        await(() -> DemoLogin.screen(activity) instanceof LoginFragment);
        View login = DemoLogin.screen(activity).requireView();
        assertTrue(StartApp.texts(login).containsAll(List.of("SyroNix-Demo", "5000123")));
        // Without a password the link does not log in, so status is still 0.
        assertEquals(0, AccountsCore.status);
        Fragment screen = DemoLogin.screen(activity);

        // a wrong password is answered on the same screen, where the user tries again
        ((TextInput) login.findViewById(R.id.password)).setText("Wrong-pass1");
        DemoLogin.idle();
        login.findViewById(R.id.login_button).performClick();
        // The failure shows as a toast, and assertSame proves no new login screen replaced the one
        // in use.
        await(() -> "Authorization failed".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(screen, DemoLogin.screen(activity));
        ((TextInput) login.findViewById(R.id.password)).setText(DemoLogin.PASSWORD);
        DemoLogin.idle();
        login.findViewById(R.id.login_button).performClick();
        // After the right password the app goes on to the link's chart, which still carries EURUSD
        // as its symbols.
        await(() -> current(activity).getDestination().getId() == R.id.nav_chart);

        assertEquals(4, AccountsCore.status);
        assertEquals("EURUSD", current(activity).getArguments().getString("symbols"));
    }
}
