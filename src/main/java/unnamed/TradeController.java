/*
 * Navigation glue for trading. The disclaimer is opened through a NavController and answers
 * through the saved state of the screen beneath it. The terminal's two disclaimer flags decide
 * whether a confirmation is still needed or one-click trading is on. proceed opens the order
 * screen through NavigationController2 in the content container.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.ui.trade.OrderFragment;
import net.syronix.metatrader5np.R;

/**
 * Opens the trade disclaimers over the current screen and hands their answer back to it, and
 * gates one-click trading: a trade goes straight to the server only once the user has accepted
 * the one-click disclaimer; before it was ever shown it is shown first, and after it was declined
 * the trade opens in the order screen to be confirmed there.
 */
public class TradeController {
    /**
     * Used only by proceed; the disclaimer goes through the NavController passed to it.
     */
    private final NavigationController2 navigator;

    public TradeController(NavigationController2 navigator) {
        this.navigator = navigator;
    }

    /**
     * Opens the one-click trading disclaimer (OneClickDisclaimerDialog). Its answer arrives in the
     * current screen's saved state under "action", which the returned data delivers.
     */
    public LiveData<TradeDialogResult> showOneClickDisclaimer(NavController navController, boolean tablet) {
        // Taken before navigate, since afterwards the current entry would be the disclaimer's;
        // there must be a current entry, or getDestination fails.
        final NavBackStackEntry current = navController.getCurrentBackStackEntry();
        final Bundle args = new Bundle();
        // The caller's destination id tells the dialog which back stack entry to answer to.
        args.putInt("BACK_STACK_ENTRY", current.getDestination().getId());
        navController.navigate(R.id.nav_one_click_disclaimer, args);
        // The tablet flag is not read here; the LiveData belongs to the caller's entry, so
        // observing it delivers the answer once it is set.
        return current.getSavedStateHandle().getLiveData("action");
    }

    /** The one-click disclaimer has never been answered: it is to be shown before the first trade. */
    public boolean needsConfirmation() {
        final Terminal terminal = Terminal.peekInstance();
        // With no terminal this gives false, so no disclaimer is asked for.
        return terminal != null && !terminal.isOneClickTradingDisclaimerWasShown();
    }

    /** One-click trading is on. */
    public boolean isConfirmed() {
        final Terminal terminal = Terminal.peekInstance();
        // With no terminal this gives false, the same as a declined disclaimer.
        return terminal != null && terminal.isOneClickTradingDisclaimerAccepted();
    }

    /**
     * A trade without one-click trading: the order screen opens with it (a close for a position's
     * close), to be sent from there, and returns to the current screen.
     */
    public void proceed(TradeAction action, boolean closePosition) {
        final OrderFragment.Builder builder = new OrderFragment.Builder();
        if (closePosition)
            builder.forClose(action);
        else
            builder.forCopy(action);
        // The current destination is read before navigating and passed to the builder as the
        // parent.
        navigator.navigate(R.id.content, R.id.nav_order,
                builder.setParentFragment(navigator.getCurrentDestination().getId()).build());
    }
}
