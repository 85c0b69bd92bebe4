/*
 * Checks the demo-account offer shown on first start, with a local labels server that is started
 * before each test and stopped after it. answerOffer launches the app, waits for the labels-loaded
 * setting, presses one button of the latest dialog, and advances the looper clock by the stub's
 * allocation delay. After OK, the test waits for status 4 and expects one stored account on the
 * demo server's hash; after cancel, it expects no account.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.LabelsServer;
import net.syronix.stubs.StartApp;
import net.syronix.tools.Settings;

/**
 * The first start's offer of a demo account, with the labels host answering as it does for the
 * real app: the install campaign is checked (no store here), the labels load, and OK opens a demo
 * account on the demo server and connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoOfferTest extends AppTest {
    @Before
    public void serveLabels() throws Exception {
        LabelsServer.start();
    }

    @After
    public void stopLabels() {
        LabelsServer.stop();
    }

    private static void answerOffer(int button) {
        StartApp.launch();
        // The offer dialog is expected once this setting is true; await does not fail on timeout,
        // so a missing dialog shows up on the next line instead.
        DemoLogin.await(() -> Settings.getBoolean("Preferential.LabelsLoaded", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        DemoLogin.idle();
        // idleFor moves the looper clock past ALLOCATION_DELAY, which runs the delayed answer of
        // the stub; idle alone would leave that answer queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AccountsCore.ALLOCATION_DELAY));
    }

    @Test
    public void okOpensADemoAccountAndConnectsIt() {
        answerOffer(DialogInterface.BUTTON_POSITIVE);
        // The connection is made on worker threads, so the test waits for it before asserting.
        DemoLogin.await(() -> AccountsCore.status == 4);
        assertEquals(4, AccountsCore.status);
        assertEquals(1, AccountsBase.getInstance().accountsTotal());
        assertArrayEquals(ServersBase.getInstance().getServerHash("SyroNix-Demo"), AccountsCore.serverHash);
    }

    @Test
    public void cancelOpensNone() {
        answerOffer(DialogInterface.BUTTON_NEGATIVE);
        // No wait is needed here, because nothing is expected to arrive after cancel; the count is
        // read once the delay has passed.
        assertEquals(0, AccountsBase.getInstance().accountsTotal());
    }
}
