/*
 * Starts ApiServer around each test. newToken hands a token straight to FcmService as a NEW_TOKEN
 * intent, then waits until the server has recorded it under the app's GCM UID. The settings row
 * then shows the ID the server answered.
 */
package net.syronix.metatrader5.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.syronix.channels.FcmService;
import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.ApiServer;
import net.syronix.stubs.StartApp;

/**
 * The push token's binding: a new token that Firebase hands the app's messaging service is bound
 * with the web API, and the ID it answers is the push ID the settings show.
 */
@RunWith(RobolectricTestRunner.class)
public class PushIdTest extends AppTest {
    @Before
    public void setUp() throws Exception {
        AppScreens.follow();
        // The server must be running before the app starts binding, and it is stopped after every
        // test.
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    private static void newToken(String token) throws InterruptedException {
        Robolectric.setupService(FcmService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        // The binding finishes off the main thread, so this polls up to 100 times at 20 ms (about
        // two seconds). Between polls it drains the main looper, and it stops early once the
        // server holds this token for the current UID.
        for (int i = 0; i < 100 && !token.equals(ApiServer.tokens.get(AccountsBase.getGcmUid())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain applies whatever the final answer posted to the main thread before the
        // settings row is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewPushTokenIsBoundAndTheIdItGetsIsThePushId() throws Exception {
        StartApp.launch();
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        newToken("token-1");
        // The hint shows the ID answered by ApiServer, not the token handed in.
        assertEquals("7E1100", AppScreens.hint(AppScreens.row(SettingsFragment.SCREEN_PUSH_ID)));
    }
}
