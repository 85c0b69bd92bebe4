/*
 * Shows a requote dialog when event 10004 carrying a TradeResult arrives on publisher channel 27.
 * onCreate keeps a weak reference to the owner's context and subscribes, and onDestroy
 * unsubscribes and drops it. The dialog shows the new bid/ask. Reject republishes the result with
 * code 10020 on channels 27 and 1013. Accept resends the original action at the new price and
 * publishes the request id on channel 27. Showing the dialog can also vibrate the device,
 * depending on a setting, and plays a sound.
 */
package net.syronix.metatrader5.ui.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.EventListener;
import unnamed.PeriodFormatter;
import unnamed.SoundPlayer;

public class RequoteHandler implements DefaultLifecycleObserver {
    /**
     * Weak, so the handler does not keep the context alive. Null until onCreate() receives a Context
     * owner.
     */
    private WeakReference<Context> contextRef;
    /**
     * Kept in a field because each method reference creates a new object, and unsubscribe must
     * receive the same instance that was subscribed.
     */
    private final EventListener publisherListener;

    public RequoteHandler() {
        publisherListener = this::onRequoteEvent;
    }

    private Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    private void onRequoteEvent(int id, int data, Object object) {
        Context context = getContext();
        // Events are ignored when the context is gone, the id is not 10004, or the payload is not
        // a TradeResult.
        if (context == null || id != 10004 || !(object instanceof TradeResult)) {
            return;
        }

        showRequoteDialog(context, (TradeResult) object, data);
    }

    private void onRejectClick(TradeResult result, int data, DialogInterface dialog, int which) {
        publishRequoteResult(result, data);
    }

    private void onAcceptClick(TradeResult result, int data, DialogInterface dialog, int which) {
        resendRequote(result, data);
    }

    /**
     * Changes the price of result.action in place and sends that same action again. Only types 0
     * and 1 are resent, and any other type returns without sending or publishing anything.
     */
    private void resendRequote(TradeResult result, int data) {
        TerminalTrade trade = Terminal.peekInstance();
        if (trade == null || result == null) {
            return;
        }
        TradeAction action = result.action;
        // buy is resent at the ask price, sell at the bid price
        switch (action.type) {
            // For example, with bid 1.08500 and ask 1.08520, a type 0 action is resent at 1.08520.
            case 0:
                action.price = result.ask;
                break;
            case 1:
                action.price = result.bid;
                break;
            default:
                return;
        }

        int requestId = trade.tradeRequestSend(action);
        // A positive request id is published with code 1000000, and the dialog's data value is
        // passed along unchanged. Any other result is only written to the journal.
        if (requestId > 0) {
            Publisher.publish(27, 1000000, data, requestId);
        } else {
            Journal.debug("Requote error");
        }
    }

    private void publishRequoteResult(TradeResult result, int data) {
        // Both channels receive the same code, data and result, so listeners on either one learn
        // of the rejection.
        Publisher.publish(27, 10020, data, result);
        Publisher.publish(1013,
                10020, data, result);
    }

    private void showRequoteDialog(Context context, final TradeResult result, final int data) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.request_requoted);

        StringBuilder prices = new StringBuilder();
        // The prices text reads "bid/ask", each formatted with the result's digits, for example
        // "1.08500/1.08520" with 5 digits.
        prices.append(PeriodFormatter.formatPrice(result.bid, result.digits)).append("/");
        prices.append(PeriodFormatter.formatPrice(result.ask, result.digits));

        View view = View.inflate(context, R.layout.dialog_requote, null);

        TextView title = view.findViewById(R.id.title);
        if (title != null) {
            title.setText(result.action.getTitle());
        }
        TextView pricesTextView = view.findViewById(R.id.prices);
        if (pricesTextView != null) {
            pricesTextView.setText(prices.toString());
        }

        dialogBuilder.setView(view);

        dialogBuilder.setNegativeButton(R.string.reject, (dialog, which) -> onRejectClick(result, data, dialog, which));
        dialogBuilder.setPositiveButton(R.string.accept, (dialog, which) -> onAcceptClick(result, data, dialog, which));

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width and
        // wraps its height. The window exists only after show().
        dialog.getWindow().setLayout(-1, -2);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A setting of 1 vibrates only when the ringer is in vibrate mode, 2 (the default) always
        // vibrates, and any other value never vibrates.
        int value = Settings.getInt("GCM.Vibration", 2);
        boolean vibrate = value == 1 ?
                audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE :
                value == 2;
        if (vibrate) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is no delay, 100 ms on, 100 ms off, 100 ms on, played once because the
            // repeat index is -1.
            v.vibrate(new long[] { 0, 100, 100, 100 }, -1);
        }

        SoundPlayer.playSound(2, context);
    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onPause(lifecycleOwner);
    }

    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStart(lifecycleOwner);
    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        // Ends the subscription taken in onCreate() and drops the context, so any later event is ignored.
        Publisher.unsubscribe(27,
                publisherListener);
        contextRef = null;
    }

    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStop(lifecycleOwner);
    }

    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
        // When the owner is not a Context, contextRef stays null. The subscription is still taken,
        // but every event is then ignored.
        if (lifecycleOwner instanceof Context) {
            Context context = (Context) lifecycleOwner;
            contextRef = new WeakReference<>(context);
        }

        Publisher.subscribe(27, publisherListener);
    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onResume(lifecycleOwner);
    }
}
