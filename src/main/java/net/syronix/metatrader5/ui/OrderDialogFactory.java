/*
 * Decides whether a warning dialog must appear before a new order, and builds it. createDialog
 * tests the terminal with isTradeAllowed. When trading is not allowed, it checks in a fixed order
 * risk acceptance, investor mode, disabled trading and read-only status, and the first match
 * supplies the title, message, buttons and positive action. The positive action reaches the
 * OrderDialogListener through small static helpers, while the negative button only closes the
 * dialog. A null return means no dialog is needed.
 */
package net.syronix.metatrader5.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5np.R;

import unnamed.TradeContextResolver;

public class OrderDialogFactory {
    /**
     * Callbacks fired by a positive button; each dialog case calls exactly one of them.
     */
    public interface OrderDialogListener {
        void onLogin(AccountRecord account);
        void onAcceptRisk();
        void onBrokerInfo(String company);
    }

    private boolean isTradeAllowed(Terminal terminal) {
        // All three conditions must hold: a terminal exists, a trade context resolves, and the
        // terminal itself allows trading.
        return terminal != null && TradeContextResolver.resolve(terminal) != null && terminal.tradeAllowed();
    }

    /**
     * These helpers take the dialog and which arguments of DialogInterface.OnClickListener but
     * ignore them.
     */
    private static void onAcceptRiskClick(OrderDialogListener dialogListener, DialogInterface dialog, int which) {
        dialogListener.onAcceptRisk();
    }

    private static void onLoginClick(OrderDialogListener dialogListener, AccountRecord account, DialogInterface dialog, int which) {
        dialogListener.onLogin(account);
    }

    private static void onBrokerInfoClick(OrderDialogListener dialogListener, AccountRecord account, DialogInterface dialog, int which) {
        dialogListener.onBrokerInfo(account.company);
    }

    /**
     * Has the same effect as onBrokerInfoClick: an unconfirmed account is also sent to its
     * broker's info.
     */
    private static void onNotConfirmedClick(OrderDialogListener dialogListener, AccountRecord account, DialogInterface dialog, int which) {
        dialogListener.onBrokerInfo(account.company);
    }

    public AlertDialog createDialog(Context context, Terminal terminal, AccountRecord account, OrderDialogListener dialogListener) {
        String title = null;
        String message = null;
        String positiveButton = null;
        String negativeButton = null;
        DialogInterface.OnClickListener positiveListener = null;

        // The order of checks decides the message: an investor account that has not accepted the
        // risk warning sees the risk dialog first.
        if (!isTradeAllowed(terminal)) {
            if (!terminal.isRiskAccepted()) {
                title = context.getString(R.string.trade_accept_risk_warning_title);
                message = context.getString(R.string.trade_accept_risk_warning_message);
                positiveButton = context.getString(R.string.trade_accept_risk_warning_submit_button);
                negativeButton = context.getString(R.string.trade_accept_risk_warning_cancel_button);
                positiveListener = (dialog, which) -> onAcceptRiskClick(dialogListener, dialog, which);
            } else if (account.isInvestor()) {
                title = context.getString(R.string.trade_read_only_mode_title);
                message = context.getString(R.string.trade_read_only_mode_message);
                positiveButton = context.getString(R.string.trade_read_only_mode_submit_button);
                negativeButton = context.getString(R.string.trade_read_only_mode_cancel_button);
                positiveListener = (dialog, which) -> onLoginClick(dialogListener, account, dialog, which);
            } else if (account.isTradeDisabled()) {
                title = context.getString(R.string.trade_disabled_title);
                message = context.getString(R.string.trade_disabled_message);
                positiveButton = context.getString(R.string.trade_disabled_submit_button);
                negativeButton = context.getString(R.string.trade_disabled_cancel_button);
                positiveListener = (dialog, which) -> onBrokerInfoClick(dialogListener, account, dialog, which);
            } else if (account.isReadOnly()) {
                title = context.getString(R.string.trade_account_not_confirmed_title);
                message = context.getString(R.string.trade_account_not_confirmed_message);
                positiveButton = context.getString(R.string.trade_account_not_confirmed_submit_button);
                negativeButton = context.getString(R.string.trade_account_not_confirmed_cancel_button);
                positiveListener = (dialog, which) -> onNotConfirmedClick(dialogListener, account, dialog, which);
            }
        }

        // No title means either trading is allowed or none of the four account states matched; the
        // caller treats null as no dialog.
        if (title == null) {
            return null;
        }

        // A null negative listener keeps the default AlertDialog behaviour, which only dismisses
        // the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButton, null)
                .setPositiveButton(positiveButton, positiveListener)
                .create();
    }
}
