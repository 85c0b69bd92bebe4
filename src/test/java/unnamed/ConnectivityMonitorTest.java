/*
 * Launches the app and feeds it network changes the way Android reports them. A lost network must
 * leave AccountsCore unavailable and ConnectivityMonitor disconnected, and a regained one must
 * make AccountsCore available again. The monitor also publishes its changes on code 1030, recorded
 * here as the codes 2 then 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import net.syronix.metatrader5.AppTest;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;
import net.syronix.ui.Publisher;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest extends AppTest {
    private final List<Integer> states = new ArrayList<>();
    /**
     * Only the event code is kept; extra and data are ignored.
     */
    private final EventListener listener = (code, extra, data) -> states.add(code);

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the static subscription never outlives the
        // test.
        Publisher.unsubscribe(1030, listener);
    }

    /** The network's state changes as Android tells it: the active network, then the broadcast. */
    private static void network(Activity activity, NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The DetailedState is matched to the given State so both parts of the NetworkInfo agree.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // The app reacts only to the broadcast, whose receiver runs when the main looper is idled.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLostAndRegainedNetworkReachesTheTerminal() {
        Activity activity = StartApp.launch();
        // Subscribing after launch keeps start-up changes out, so states holds exactly the two
        // changes below.
        Publisher.subscribe(1030, listener);

        network(activity, NetworkInfo.State.DISCONNECTED);
        assertFalse(AccountsCore.available);
        assertFalse(ConnectivityMonitor.isConnected());

        network(activity, NetworkInfo.State.CONNECTED);
        assertTrue(AccountsCore.available);
        // 2 was published for the loss and 1 for the regain.
        assertEquals(List.of(2, 1), states);
    }
}
