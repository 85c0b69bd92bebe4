/*
 * Shows the progress and outcome of the trade request built from the "trade_transaction" argument,
 * then leaves the screen. onCreate starts the TradeRequest and looks up the position and order it
 * concerns. Each report reaches onTradeResult, which moves the work to the UI thread:
 * showRequestState labels the state, and showFinalResult hides the spinner, sets a done or error
 * icon, plays a sound and, on success, enables copying. A completed result schedules a return to
 * the parent screen, and onResume asks the request to replay its last result.
 */
package net.syronix.metatrader5.ui.trade.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;

import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;
import unnamed.DeviceUtils;
import unnamed.SoundPlayer;
import unnamed.PositionLevels;
import androidx.navigation.NavOptions;

public class OrderSendFragment extends BaseToolbarFragment implements View.OnClickListener, TradeRequest.TradeRequestListener {

    private TradeRequest request;
    /**
     * Bound to the looper of the creating thread; it carries both the delayed return and the
     * failure close, and onDestroy clears everything posted to it.
     */
    private final Handler handler = new Handler();
    /**
     * True only after a successful final result; addMenuItems shows the copy item only then.
     */
    private boolean finished = false;
    private int titleRes = R.string.new_order;
    private TradePosition position;
    private TradeOrder order;
    /**
     * Last successful result text; the copy action uses it and does nothing while it is null.
     */
    private CharSequence infoText;

    /**
     * A single instance, so returnBack and the failure close can remove it from handler by
     * identity.
     */
    private final Runnable refreshTask = this::returnBack;

    public OrderSendFragment() {
        super(2);
    }

    /**
     * Removes the pending automatic return first so it cannot navigate a second time. On tablets
     * it posts a result for nav_order_send and closes. Otherwise it pops up to and including the
     * "parent_fragment" destination, or nav_trade when that id is -1, and navigates to it again.
     */
    private void returnBack() {
        handler.removeCallbacks(refreshTask);
        if (DeviceUtils.isTablet()) {
            backHandler.putResult(R.id.nav_order_send, true);
            backHandler.close(this);
        } else {
            int navId = getParentFragmentId(getArguments());
            if (navId == -1) {
                navId = R.id.nav_trade;
            }

            NavOptions.Builder builder = new NavOptions.Builder();
            builder.setPopUpTo(navId, true);
            backHandler.navigate(R.id.content, navId, null, builder.build());
        }
    }

    private int getParentFragmentId(Bundle args) {
        return args != null ? args.getInt("parent_fragment", -1) : -1;
    }

    /**
     * Example: an order on EURUSD gives "EURUSD, " plus the TradeOrder.getType text, with the type
     * left out when order.type is Integer.MAX_VALUE; without an order or symbol, titleRes is used.
     */
    private void updateTitle() {
        if (order != null && !TextUtils.isEmpty(order.symbol)) {
            StringBuilder titleText = new StringBuilder(order.symbol);
            if (order.type < Integer.MAX_VALUE) {
                titleText.append(", ").append(TradeOrder.getType(order.type));
            }
            setTitle2(titleText.toString());
        } else {
            setTitleRes(titleRes);
        }
    }

    private void applyTradeResult(final boolean completed, final int retCode, final TradeResult result) {
        if (!completed) {
            showRequestState(retCode, result);
        } else {
            showFinalResult(retCode, result);
        }
    }

    private void showFinalResult(final int retCode, final TradeResult result) {
        // finished mirrors success before updateOptionsMenu, so a failed result never offers the
        // copy item.
        final boolean success = showRequestState(retCode, result);
        finished = success;
        FragmentActivity activity = getActivity();
        updateOptionsMenu();

        final View view = getView();
        if (view != null) {
            final View progress = view.findViewById(R.id.spinner_progress);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            final View icon = view.findViewById(R.id.icon);
            if (icon != null && success) {
                final MenuIconProvider iconProvider = new MenuIconProvider(getMainActivity());
                icon.setBackground(iconProvider.getTintedIcon(R.drawable.ic_order_done, R.color.indicator_green));
            }
        }

        // On failure the icon turns red and the fragment closes after 500 ms. That task first
        // removes refreshTask, so the 2000 ms return posted by onTradeResult does not also fire.
        if (!success && view != null) {
            final View icon = view.findViewById(R.id.icon);
            if (icon != null) {
                final MenuIconProvider iconProvider = new MenuIconProvider(getMainActivity());
                icon.setBackground(iconProvider.getTintedIcon(R.drawable.ic_order_error, R.color.indicator_red));
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(refreshTask);
                    backHandler.close(OrderSendFragment.this);
                }
            }, 500);
        }
        if (success && view != null) {
            final Button button = view.findViewById(R.id.button_done);
            button.setText(R.string.button_done);
        }
        if (activity != null) {
            SoundPlayer.playSound(success ? 0 : 1, activity);
        }
        updateTitle();
    }

    /**
     * Returns false without changes when there is no view. 10004 fails but leaves the state text
     * as it was, and any unlisted code shows the TradeResult.getError text and fails too. With no
     * state view, success stays true.
     */
    private boolean showRequestState(final int retCode, final TradeResult result) {
        final View view = getView();
        if (view == null) {
            return false;
        }

        boolean success = true;
        final TextView state = view.findViewById(R.id.request_state);
        if (state != null) {
            switch (retCode) {
                case 10008:
                    state.setText(R.string.request_placed);
                    break;
                case 10009:
                    state.setText(R.string.request_done);
                    break;
                case 10010:
                    state.setText(R.string.request_done_partially);
                    break;
                case 10004:
                    success = false;
                    break;
                case 10001:
                    state.setText(R.string.request_in_way);
                    break;
                case 10003:
                    state.setText(R.string.request_in_process);
                    break;
                case 10002:
                    state.setText(R.string.request_accepted);
                    break;
                default:
                    state.setText(getString(TradeResult.getError(retCode)));
                    success = false;
            }
        }

        final TextView info = view.findViewById(R.id.request_result_info);
        // The info line needs a result with an action: on success it shows
        // PositionLevels.formatResult, cached in infoText for copying; on failure it is hidden.
        if (info != null && result != null && result.action != null) {
            if (success) {
                info.setText(infoText = PositionLevels.formatResult(getActivity(), retCode, result, position, order));
            } else {
                info.setVisibility(View.GONE);
            }
        }

        return success;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMainActivity();
        updateTitle();
        if (request != null) {
            request.resend();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending return and the failure close so neither runs on a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_send, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final View done = view.findViewById(R.id.button_done);
        if (done != null) {
            done.setOnClickListener(this);
        }

        final View icon = view.findViewById(R.id.icon);
        if (icon != null) {
            final MenuIconProvider iconProvider = new MenuIconProvider(getMainActivity());
            icon.setBackground(iconProvider.getTintedIcon(R.drawable.ic_processing, R.color.blue_4));
        }

        updateTitle();

        view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewItem) {
                returnBack();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TerminalTrade trade = Terminal.peekInstance();
        final Bundle args = getArguments();
        if (trade == null || args == null) {
            return;
        }
        final TradeAction transaction = args.getParcelable("trade_transaction");
        if (transaction == null) {
            return;
        }
        // The request sends immediately. A failed send reaches onTradeResult before any view
        // exists, so nothing is drawn then, and onResume's resend later replays it onto the view.
        request = TradeRequest.create(this, transaction);
        // Close actions and actions 6 or 7 get their own titles; everything else keeps new_order.
        if (transaction.isClose()) {
            titleRes = R.string.position_close;
        } else if (transaction.action == 7 ||
                transaction.action == 6) {
            titleRes = R.string.position_modify;
        }

        position = trade.tradePositionGet(transaction.symbol, transaction.position);
        if (transaction.order != 0) {
            order = trade.tradeOrderGet(transaction.order);
        }
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        if (finished) {
            // Copy
            final MenuItem item = menu.add(0, R.id.menu_copy, 1, R.string.copy_to_clipboard);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_copy));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false, leaving the item unhandled, when there is no activity or no text to copy
        // yet.
        if (item.getItemId() == R.id.menu_copy) {
            final Activity activity = getActivity();
            if (activity != null && infoText != null) {
                PeriodFormatter.copyToClipboard(activity, infoText.toString());
                final Toast toast = Toast.makeText(activity, R.string.order_info_was_copied_to_clipboard, Toast.LENGTH_LONG);
                if (toast != null) {
                    toast.show();
                }
            } else {
                return false;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_done) {
            returnBack();
        }
    }

    // Trade result is available
    @Override
    public void onTradeResult(final TradeRequest request, final boolean completed, final int retCode, final TradeResult result) {
        // Results may arrive off the UI thread, so after checking that the fragment is still
        // attached it hands the work to the UI thread.
        Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }

        activity.runOnUiThread(() -> applyTradeResult(completed, retCode, result));

        // Example: a completed 10009 returns after 2000 ms. A completed 10006 also schedules the
        // return, but the failure branch's 500 ms close removes it first. Codes above 10010
        // schedule no return.
        if (completed && (retCode <= 10010)) {
            handler.postDelayed(refreshTask, 2000);
        }
    }
}
