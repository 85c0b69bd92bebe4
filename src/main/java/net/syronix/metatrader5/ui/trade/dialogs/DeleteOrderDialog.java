/*
 * Asks the user to confirm deleting the order described by the TradeAction in the "transaction"
 * argument, and sends that action through TradeRequest when the positive button is pressed. The
 * dialog is its own TradeRequestListener, and on the final result it plays a sound or shows the
 * error as a toast through the context captured in onClick.
 */
package net.syronix.metatrader5.ui.trade.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.metatrader5np.R;

import unnamed.PeriodFormatter;
import unnamed.SoundPlayer;

// Dialog for deleting an order
public class DeleteOrderDialog extends DialogFragment implements DialogInterface.OnClickListener, TradeRequest.TradeRequestListener {

    private TradeRequest request;
    /**
     * Weak, so a late result neither keeps the activity alive nor uses a dead one. It stays null
     * until onClick runs, and while it is null onTradeResult does nothing.
     */
    private WeakReference<Context> contextRef;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final Bundle args = getArguments();

        if (!args.containsKey("transaction")) {
            throw new IllegalArgumentException();
        }
        final TradeAction transaction = args.getParcelable("transaction");

        final TerminalTrade trade = Terminal.peekInstance();
        // With no terminal instance or no order under that ticket, order stays null and the volume
        // and price parts fall back below.
        final TradeOrder order = trade != null ? trade.tradeOrderGet(transaction.order) : null;

        // Builds message
        StringBuilder symbolInfo = new StringBuilder();
        // Example: ticket 123 on EURUSD gives "#123 <type text> <volume> EURUSD" when the order is
        // known, and "#123 <type text> EURUSD" otherwise.
        symbolInfo.append('#').append(transaction.order)
                .append(' ').append(TradeOrder.getType(transaction.type))
                .append(' ');
        if (order != null) {
            PeriodFormatter.appendVolume(symbolInfo, order.volumeInitial, false);
            symbolInfo.append(' ');
        }
        symbolInfo.append(transaction.symbol);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The prompt takes two format arguments: the description above, and the open price
        // formatted with the order's digits or 0.0 when the order is unknown.
        builder.setMessage(getString(R.string.delete_order_prompt, symbolInfo.toString(),
                order != null ? PeriodFormatter.formatPrice(order.priceOpen, order.digits, 0) : Double.valueOf(0.0)));
        builder.setTitle(R.string.order_delete);
        builder.setPositiveButton(R.string.delete, this);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    // Trade result is available
    @Override
    public void onTradeResult(TradeRequest request, boolean completed, int retCode, TradeResult result) {
        if (!completed) {
            return;
        }
        final Context context = contextRef == null ? null : contextRef.get();
        if (context == null) {
            return;
        }

        // Codes 10001, 10002, 10003, 10008, 10009 and 10010 count as success and play sound 0. Any
        // other code, including a send error from a non-positive request id, shows the
        // TradeResult.getError text as a long toast and plays sound 1.
        switch (retCode) {
            case 10009:
            case 10010:
            case 10008:
            case 10002:
            case 10003:
            case 10001:
                SoundPlayer.playSound(0, context);
                break;
            default:
                final Resources res = context.getResources();
                if (res == null) {
                    break;
                }
                final String errorMessage = res.getString(TradeResult.getError(retCode));
                if (errorMessage != null) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                SoundPlayer.playSound(1, context);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Bundle args = getArguments();
        final Terminal terminal = Terminal.peekInstance();

        if (!args.containsKey("transaction")) {
            throw new IllegalArgumentException();
        }
        if (terminal == null) {
            return;
        }

        // Captured before create because the TradeRequest constructor sends at once and reports a
        // failed send synchronously to onTradeResult, which needs this reference.
        contextRef = new WeakReference<>(getActivity());
        request = TradeRequest.create(this, (TradeAction) args.getParcelable("transaction"));
    }
}
