/*
 * Drives whole app starts through StartApp against a local LabelsServer to check the white-label
 * loader. A broker link adds servers whose labels arrive at the next start. An unchanged list is
 * answered 304 and not processed again. A 404 for a list with an unknown server resets the
 * favourites. A request made offline is sent once the network is back. LabelsServer records each
 * answer as "status servers", ShadowWhiteLabelsLoader.processed counts label sets handled, and the
 * static await polls conditions while advancing the main looper (UrlSchemeHandlerTest imports it
 * too).
 */
package net.syronix.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.LabelsServer;
import net.syronix.stubs.ShadowWhiteLabelsLoader;
import net.syronix.stubs.StartApp;
import net.syronix.tools.Settings;

@RunWith(RobolectricTestRunner.class)
public class WhiteLabelsLoaderTest extends AppTest {
    @Before
    public void setUp() throws Exception {
        // The tests compare LabelsServer.answers to exact lists, so each one relies on starting
        // with a server started here and stopped in tearDown.
        LabelsServer.start();
    }

    @After
    public void tearDown() {
        LabelsServer.stop();
    }

    /**
     * Lets the main looper (its clock too) and the app's threads run until condition holds (5 s at
     * most).
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is in wall-clock time: the app's own threads run in real time, while
        // idleFor moves only the looper's simulated clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the looper clock 50 ms so delayed main-thread work comes due, then
            // sleeps 20 ms of real time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs whatever the final change posted; a timeout does not fail here, so each
        // test's assertions must catch a condition that never held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBrokersLinkBringsItsServersFromTheLabelsAtTheNextStart() {
        StartApp.open(Uri.parse("syronix://whitelabel?server=Acme-Demo,Acme-Live&utm_source=acme"));
        // The link only stores its servers; their labels are fetched at the next launch, hence the
        // close and launch below.
        await(() -> ServersBase.getFavorites() != null);
        StartApp.close();
        // The count is taken before the launch, so the wait below needs one more processed label
        // set than before, however many came earlier.
        int processed = ShadowWhiteLabelsLoader.processed;
        Activity activity = StartApp.launch();
        await(() -> ShadowWhiteLabelsLoader.processed > processed);
        // The add-account screen must come to show the company name that the labels bring.
        activity.findViewById(R.id.menu_account_add).performClick();
        await(() -> StartApp.texts(activity.getWindow().getDecorView()).contains("Acme Brokers Ltd."));

        // The request named both link servers and SyroNix-Demo and got 200; the link's utm_source
        // was saved as well.
        assertTrue(LabelsServer.answers.contains("200 Acme-Live,Acme-Demo,SyroNix-Demo"));
        assertEquals("acme", Settings.getString("Preferential.UtmSource", null));
        assertEquals("Acme Brokers Ltd.", AccountsCore.find("Acme-Live").company);
        assertEquals(List.of("Acme Live EU", "Acme Live Asia"), AccountsCore.find("Acme-Live").addresses);
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).containsAll(List.of("Acme Brokers Ltd.", "Acme-Demo")));
    }

    @Test
    public void unchangedLabelsComeAs304AndAreNotProcessedAgain() {
        StartApp.launch();
        // A first start without a link loads the labels once.
        await(() -> ShadowWhiteLabelsLoader.processed == 1);
        // The time of that first load, so the second start can be seen to update it even though
        // its answer is 304.
        long loaded = Settings.getLong("WhiteLabels.LastUpdate", 0);
        StartApp.close();
        StartApp.launch();
        await(() -> LabelsServer.answers.size() == 2 && Settings.getLong("WhiteLabels.LastUpdate", 0) != loaded);

        // A 304 for the same server list leaves processed at 1 but still moves LastUpdate forward.
        assertEquals(List.of("200 SyroNix-Demo", "304 SyroNix-Demo"), LabelsServer.answers);
        assertEquals(1, ShadowWhiteLabelsLoader.processed);
        assertTrue(Settings.getLong("WhiteLabels.LastUpdate", 0) > loaded);
    }

    @Test
    public void aRemovedServerResetsTheFavouritesAndClearsTheLabels() {
        // Acme-Live arrives by link, and the following launch loads its labels so its account
        // appears.
        StartApp.open(Uri.parse("syronix://whitelabel?server=Acme-Live"));
        await(() -> ServersBase.getFavorites() != null);
        StartApp.close();
        StartApp.launch();
        await(() -> AccountsCore.find("Acme-Live") != null);
        // a link for a server the labels no longer have
        StartApp.open(Uri.parse("syronix://trade?login=100&server=Sunset-Live"));
        await(() -> AccountsCore.find("Acme-Live") == null);

        // After a 404 for the list holding Sunset-Live, the favourites go back to SyroNix-Demo
        // alone and Acme-Live's entry is gone.
        assertTrue(LabelsServer.answers.contains("404 Acme-Live,Sunset-Live,SyroNix-Demo"));
        assertEquals(List.of("SyroNix-Demo"), ServersBase.getFavorites());
        assertNull(AccountsCore.find("Acme-Live"));
        assertNotNull(AccountsCore.find("SyroNix-Demo"));
    }

    /** The network as Android reports it: the active one (none for null), then the broadcast. */
    private static void network(NetworkInfo active) {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow sets what getActiveNetworkInfo returns; null means no network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        // The app learns of the change only through this broadcast, which the idle then delivers
        // on the main looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLinkOpenedOfflineSendsItsOwnLabelsRequestBesideTheReloadThatWaited() {
        // The app starts offline, so the link's labels request cannot go out yet.
        network(null);
        StartApp.open(Uri.parse("syronix://trade?login=7100050&server=Acme-Live"));
        await(() -> ServersBase.getFavorites() != null);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // leaving the app sends the requests that waited for the network: the link's, whose answer
        // asks to log in to its server, as well as the start's reload
        StartApp.close();
        await(() -> LabelsServer.answers.size() == 2);

        // The link's request is answered 200 and the reload that waited gets 304 for the same
        // list.
        assertEquals(List.of("200 Acme-Live,SyroNix-Demo", "304 Acme-Live,SyroNix-Demo"), LabelsServer.answers);
    }
}
