/*
 * Starts a new order for a symbol. startNewOrder first asks OrderDialogFactory whether a blocking
 * dialog is needed for the current account. If one is, it shows that dialog and dismisses it when
 * the caller's lifecycle stops; otherwise it calls openOrderForSymbol. That method checks the
 * connection and trading permission, looks up the symbol, and navigates to the order screen with a
 * saved default volume. Any failed check ends the flow silently.
 */
package net.syronix.metatrader5.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import javax.inject.Provider;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.trade.OrderFragment;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

import unnamed.NavigationController2;
import unnamed.PositionFinder;

public class NewOrderUseCase {
    private final NavigationController2 navigator;
    private final Provider<Terminal> terminalProvider;

    public NewOrderUseCase(NavigationController2 navigator, Provider<Terminal> terminalProvider) {
        this.navigator = navigator;
        this.terminalProvider = terminalProvider;
    }

    public void startNewOrder(Context context, LifecycleOwner from, String symbol) {
        // Uses the static Terminal instance here, while openOrderForSymbol takes its terminal from
        // terminalProvider.
        Terminal terminal = Terminal.peekInstance();
        AccountsBase accounts = AccountsBase.getInstance();
        if (accounts == null || terminal == null) {
            return;
        }
        AccountRecord account = accounts.accountCurrent();
        if (account == null) {
            return;
        }

        AlertDialog dialog = new OrderDialogFactory().createDialog(context, terminal, account,
                new OrderDialogCallbacks(navigator));
        // Removes itself on the first ON_STOP, so the dialog is dismissed once and the observer
        // does not outlive that stop.
        LifecycleEventObserver observer = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    from.getLifecycle().removeObserver(this);
                }
            }
        };

        // The observer is attached only when a dialog exists; a null dialog means nothing blocks
        // trading, so the order opens directly.
        if (dialog != null) {
            from.getLifecycle().addObserver(observer);
            dialog.show();
            return;
        }
        openOrderForSymbol(symbol);
    }

    public void openOrderForSymbol(String symbol) {
        Terminal terminal = terminalProvider.get();
        if (terminal == null) {
            return;
        }

        // Continues only when the connection status is exactly 4 and trading is allowed.
        if (terminal.networkConnectionStatus() != 4 || !terminal.tradeAllowed()) {
            return;
        }

        SymbolInfo info = terminal.symbolsInfo(symbol);
        if (info == null) {
            return;
        }
        // Volume comes from the "Trade.Volume" setting and defaults to 100000000 when unset.
        long volume = Settings.getLong("Trade.Volume", 100000000L);
        // In FIFO mode an existing position on the symbol is passed to the order form; otherwise
        // the form gets null.
        TradePosition position = terminal.tradeIsFIFOMode() ? PositionFinder.findPosition(terminal, symbol) : null;
        Bundle args = new OrderFragment.Builder().forOpen(info.symbol, volume, position)
                .setParentFragment(R.id.nav_trade)
                .build();
        navigator.navigate(R.id.content, R.id.nav_order, args);
    }
}
