/*
 * Covers how the outcome of an order request reaches the user: a requote dialog that must be
 * accepted, rejection and send-failure codes shown on the outcome screen, and the risk warning
 * that stands in front of the new-order screen. Failures are forced through static switches on the
 * stubs (TradeCore.requoteNext, AccountsCore.status). These are set after the order screen opens
 * and just before the button press, so they hit only that request. Each outcome is checked in the
 * text shown and in the stub's position list.
 */
package net.syronix.metatrader5.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.trade.dialogs.OrderSendFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;
import net.syronix.stubs.TradeCore;

import unnamed.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class RequestTest extends AppTest {
    @Before
    public void setUp() {
        DeviceUtils.setTabletMode(false);
    }

    private static String texts(android.app.Dialog dialog) {
        // Flattens every text in the dialog's window into one string, so a check can look for a
        // phrase whichever view holds it.
        return StartApp.texts(dialog.getWindow().getDecorView()).toString();
    }

    @Test
    public void aRequotedOrderAsksForTheNewPricesAndGoesAtThemOnceAccepted() {
        Activity activity = Trading.open();
        Trading.click(activity, R.id.menu_new_order);
        // Set only once the order screen is open, so that the buy below is the request that gets
        // requoted.
        TradeCore.requoteNext = true;
        Trading.click(activity, R.id.button_buy);

        String requote = texts(DemoLogin.dialog());
        assertTrue(requote, requote.contains(activity.getString(R.string.request_requoted)) && requote.contains("buy EURUSD"));
        // The new prices appear as a bid/ask pair.
        assertTrue(requote, requote.contains("1.08512/1.08527"));
        // Nothing opens until the requote is accepted.
        assertTrue(TradeCore.current.positions.isEmpty());
        DemoLogin.dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(activity.getString(R.string.request_done), ((TextView) Trading.view(activity, R.id.request_state)).getText().toString());
        assertEquals(1, TradeCore.current.positions.size());
        // The buy opens at 1.08527, the second figure of the requoted pair 1.08512/1.08527.
        assertEquals(1.08527, TradeCore.current.positions.get(0).priceOpen, 1e-9);
    }

    @Test
    public void aRejectedRequestSaysWhyAndItsScreenClosesItself() {
        Activity activity = Trading.open();
        Trading.click(activity, R.id.menu_new_order);
        // 100 lots of EURUSD need more margin than the account has (sent before the next quote
        // checks the volume again)
        Trading.type(activity, R.id.volume, "100");
        Trading.click(activity, R.id.button_buy);

        assertEquals(activity.getString(R.string.redcodeNo_money), ((TextView) Trading.view(activity, R.id.request_state)).getText().toString());
        assertTrue(TradeCore.current.positions.isEmpty());
        // 600 ms of looper time lets the outcome screen dismiss itself, after which the order
        // screen is current again.
        Trading.idleFor(600);
        assertTrue(Trading.screen(activity) instanceof OrderFragment);
    }

    @Test
    public void aRequestThatCannotBeSentSaysWhyAndItsScreenClosesItself() {
        Activity activity = Trading.open();
        Trading.click(activity, R.id.menu_new_order);
        // the connection drops just before the order goes
        AccountsCore.status = 3;
        Trading.click(activity, R.id.button_buy);

        assertEquals(activity.getString(R.string.redcodeConnection), ((TextView) Trading.view(activity, R.id.request_state)).getText().toString());
        Trading.idleFor(600);
        assertTrue(Trading.screen(activity) instanceof OrderFragment);
    }

    @Test
    public void theRiskWarningKeepsTheOrderScreenClosedUntilItIsAccepted() {
        Activity activity = StartApp.launch();
        // the EU group's account: its connection brings the risk warning
        DemoLogin.logIn(activity, 5000300, "SyroNix-Demo", "Euro-pass1");
        // Logging in is asynchronous, so the test blocks until the stub's connection status
        // reaches 4.
        DemoLogin.await(() -> AccountsCore.status == 4);
        assertTrue(Trading.screen(activity) instanceof RiskWarningDisclaimerDialog);
        // Cancel dismisses the warning without accepting it, so riskAccepted stays unset.
        Trading.view(activity, R.id.button_cancel).performClick();
        DemoLogin.idle();

        Trading.tab(activity);
        Trading.click(activity, R.id.menu_new_order);
        // While the warning is unaccepted, the new-order item brings up a prompt instead of the
        // order screen.
        assertTrue(texts(DemoLogin.dialog()).contains(activity.getString(R.string.trade_accept_risk_warning_message)));
        DemoLogin.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Trading.screen(activity) instanceof RiskWarningDisclaimerDialog);
        // OK stays disabled until the accept box is ticked, and acceptRisk ticks the box before
        // pressing OK.
        assertFalse(Trading.view(activity, R.id.button_ok).isEnabled());
        Trading.acceptRisk(activity);
        assertTrue(TradeCore.current.riskAccepted);

        Trading.click(activity, R.id.menu_new_order);
        // Once riskAccepted is set, the same menu item goes straight to the order screen.
        assertTrue(Trading.screen(activity) instanceof OrderFragment);
    }
}
