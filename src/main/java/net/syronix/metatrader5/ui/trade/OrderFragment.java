/*
 * Drives an order-entry screen that opens, closes, copies or modifies trades. The mode comes from
 * the "action" argument built by the nested Builder. onCreateView creates the adapters and reads
 * that mode; onViewCreated binds the views and applies the symbol through applySymbol, which sets
 * up the spinners and calls applyActionType. applyActionType shows or hides the form rows for the
 * chosen order type and ends in onSelectedChanged. onSelectedChanged checks a clone of the
 * inherited tradeAction against the terminal to enable each button. Spinner, selector and date
 * callbacks write into tradeAction, and onClick routes button presses to send* helpers that set
 * action, type and price before submitTrade. The request-quote path sends its own TradeAction,
 * matches replies by requestId in tradeResultListener (subscribed only between onResume and
 * onPause), and clears an expired quote with resetTask.
 */
package net.syronix.metatrader5.ui.trade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.metatrader5.types.TradeTime;
import net.syronix.metatrader5.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader5.ui.trade.widgets.AmountSpinner;
import net.syronix.metatrader5.ui.trade.widgets.PriceSpinner;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.CoinConverter;
import unnamed.DateTimePickerDialog;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.ExpirationAdapter;
import unnamed.FillPolicyAdapter;
import unnamed.FontCache;
import unnamed.ListPopup;
import unnamed.MenuIconProvider;
import unnamed.OrderTypeAdapter;
import unnamed.PeriodFormatter;
import unnamed.PositionFinder;
import unnamed.SymbolsAdapter;
import unnamed.ViewDoubleListener;

/**
 * The fragment is itself the listener for spinner value changes, spinner initial values, button
 * clicks, expiration dates, and item selection on the expiration and fill-policy selectors; the
 * order-type selector gets its own anonymous listener in onViewCreated.
 */
public class OrderFragment extends AbstractTradeFragment implements
        AdapterView.OnItemSelectedListener,
        ViewDoubleListener,
        PriceSpinner.InitValueProvider,
        View.OnClickListener,
        DateTimePickerDialog.OnDateSelectedListener
{
    /**
     * Lists the order types offered; the selected position is turned back into an OrderParam by
     * getActionItem and applied by applyActionType.
     */
    private OrderTypeAdapter actionAdapter;
    private SymbolsAdapter symbolsAdapter;
    /**
     * Built from the current symbol's info, and replaced by a new instance every time applySymbol
     * runs, so holders of the old adapter go stale.
     */
    private ExpirationAdapter expirationAdapter;
    /**
     * Holds the fill-policy codes from getFillTypes; updateFillPolicy takes item 0 as the default
     * fill type.
     */
    private FillPolicyAdapter fillPolicyAdapter;

    // value of market ask price at the moment of request
    private double ask;
    // value of market bid price at the moment of request
    private double bid;

    /**
     * Copy of tradeAction rebuilt at the start of every onSelectedChanged; its action, type and
     * price are changed in place to test each button's variant, so tradeAction itself is never
     * altered by validation.
     */
    private TradeAction validatedAction;

    // last request Id, if any
    private int requestId;
    /**
     * Set in onCreateView so that the first selection event from the order-type selector applies
     * the type but does not wipe the prefilled form through fillFormFromAction.
     */
    private boolean skipSelectionEvent;

    /**
     * True from a successful sendRequest until a final result or resetTask; it disables the symbol
     * menu item, and sendPositionAction acts only while it is set.
     */
    private boolean requestPending;
    /**
     * Mode code from the "action" argument: 0 open, 1 close, 4 modify, 5 copy, matching
     * Builder.build and getScreenName.
     */
    private int actionMode;
    /**
     * Last expiration chosen in the date dialog, or the existing order's time when modifying or
     * copying; 0 means none, which makes onExpirationSelected open the dialog for a timed
     * expiration type.
     */
    private long expirationTime;

    private MetaTraderSpinner orderTypeSpinner;
    private AmountSpinner volumeSpinner;
    private PriceSpinner stopLossSpinner;
    private PriceSpinner takeProfitSpinner;
    private PriceSpinner deviationSpinner;
    private PriceSpinner priceSpinner;
    private PriceSpinner triggerPriceSpinner;
    private MetaTraderSpinner fillPolicySpinner;
    private MetaTraderSpinner expirationSpinner;
    /**
     * Seconds a received quote stays usable, taken from the symbol; onTradeResult multiplies it by
     * 1000 for the reset delay.
     */
    private int instantTimeout;

    private Button buyButton;
    private Button sellButton;
    private Button closeButton;
    private View placeButton;
    private View requestButton;
    private View modifyButton;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; used only to schedule and cancel resetTask.
     */
    private final Handler handler = new Handler();
    /**
     * Ends the lifetime of a requested quote: it drops the stored bid and ask, unlocks the request
     * controls, shows the price-changed text and brings the request bar back. onTradeResult
     * schedules it, and onResume and applyActionType run it directly when a quote is still stored.
     */
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            // Clears this.bid and this.ask and hides the quotes view, but only while the action is
            // 1 and the view exists; otherwise the stored quote is left as it was.
            updateQuotes(0, 0, false);
            View view;
            // The controls belong to the inflated view, so they are touched only while it exists;
            // the pending flag and the menu are reset either way.
            if ((view = getView()) != null) {
                requestButton.setEnabled(true);
                volumeSpinner.setEnabled(true);
                orderTypeSpinner.setEnabled(true);
                // Code 10020 maps to the price-changed string in getRequestStateText, telling the
                // user the quote has lapsed; showRequestResult also hides the progress indicator
                // and the request row.
                showRequestResult(10020);
            }

            requestPending = false;
            updateOptionsMenu();
            setRequestBarVisible(true);
        }
    };

    /**
     * Asks the stop-loss, take-profit and volume spinners to commit any pending edit before a
     * trade is built from tradeAction; the price, trigger and deviation spinners are not included.
     */
    private void clearSpinners() {
        stopLossSpinner.commitPending();
        takeProfitSpinner.commitPending();
        volumeSpinner.commitPending();
    }

    /**
     * True only for action codes 2, 3 and 4 and false for null; updateCloseButtonText uses it on
     * validatedAction to decide whether to show the profit-or-loss label.
     */
    private boolean isPendingAction(final TradeAction tradeAction) {
        return tradeAction != null &&
                (tradeAction.action == 2 ||
                tradeAction.action == 3 ||
                tradeAction.action == 4);
    }

    /**
     * Any nonzero code from tradeCheckAction counts as not allowed, so the button it feeds stays
     * disabled.
     */
    private boolean isActionAllowed(final Terminal terminal, final TradeAction action) {
        final int check = terminal.tradeCheckAction(action, false);
        return check == 0;
    }

    /**
     * Maps a request state or result code to a user string. Several codes share a string: 10008
     * and 10009 both give request_done, 10017 and 10032 both give the trade-disabled text, and
     * 10036 to 10041 and any unlisted code fall back to the common error.
     */
    private String getRequestStateText(final Context context, final int state) {
        switch (state)
        {
            case 10001:
                return context.getString(R.string.request_in_way);
            case 10002:
                return context.getString(R.string.request_accepted);
            case 10003:
                return context.getString(R.string.request_in_process);
            case 10004:
                return context.getString(R.string.request_requoted);
            case 10005:
                return context.getString(R.string.request_common_error);
            case 10006:
                return context.getString(R.string.request_rejected);
            case 10007:
                return context.getString(R.string.request_cancel);
            case 10008:
                return context.getString(R.string.request_done);
            case 10009:
                return context.getString(R.string.request_done);
            case 10010:
                return context.getString(R.string.request_common_error);
            case 10011:
                return context.getString(R.string.request_common_error);
            case 10012:
                return context.getString(R.string.request_timeout);
            case 10013:
                return context.getString(R.string.request_invalid);
            case 10014:
                return context.getString(R.string.request_invalid_volume);
            case 10015:
                return context.getString(R.string.request_invalid_price);
            case 10016:
                return context.getString(R.string.request_invalid_stops);
            case 10017:
                return context.getString(R.string.request_tarde_disabled);
            case 10018:
                return context.getString(R.string.request_market_close);
            case 10019:
                return context.getString(R.string.request_no_money);
            case 10020:
                return context.getString(R.string.request_price_changed);
            case 10021:
                return context.getString(R.string.request_price_off);
            case 10022:
                return context.getString(R.string.request_invalid_expiration);
            case 10023:
                return context.getString(R.string.request_order_changed);
            case 10024:
                return context.getString(R.string.request_too_many);
            case 10025:
                return context.getString(R.string.request_common_error);
            case 10026:
                return context.getString(R.string.request_common_error);
            case 10027:
                return context.getString(R.string.request_common_error);
            case 10028:
                return context.getString(R.string.request_common_error);
            case 10029:
                return context.getString(R.string.request_frozen);
            case 10030:
                return context.getString(R.string.request_invalid_fill);
            case 10031:
                return context.getString(R.string.request_no_connection);
            case 10032:
                return context.getString(R.string.request_tarde_disabled);
            case 10033:
                return context.getString(R.string.request_order_limit);
            case 10034:
                return context.getString(R.string.request_volume_limit);
            case 10035:
                return context.getString(R.string.request_invalid_order);
            case 10042:
                return context.getString(R.string.request_long_only);
            case 10043:
                return context.getString(R.string.request_short_only);
            case 10044:
                return context.getString(R.string.request_close_only);
            case 10045:
                return context.getString(R.string.request_prohibited_by_fifo);
            case 10046:
                return context.getString(R.string.request_hedge_prohibited);
            default:
                return context.getString(R.string.request_common_error);
        }
    }

    /**
     * Builds the fill-policy codes a symbol allows, in display order: 2 first when tradeExecMode
     * is 3, then 0 if bit 1 of tradeFillFlags is set, then 1 if bit 2 is set. For example, exec
     * mode 3 with flags 3 gives [2, 0, 1]; flags 0 in another mode gives an empty list, as does a
     * null symbol.
     */
    private List<Integer> getFillTypes(final SymbolInfo symbol) {
        final List<Integer> result = new ArrayList<>();
        if (symbol == null) {
            return result;
        }

        if (symbol.tradeExecMode == 3) {
            result.add(2);
        }

        if ((symbol.tradeFillFlags & 1) != 0) {
            result.add(0);
        }

        if ((symbol.tradeFillFlags & 2) != 0) {
            result.add(1);
        }

        return result;
    }

    /**
     * Takes the server time in UTC, drops seconds and milliseconds, and adds ten minutes; for
     * example 12:34:56.789 becomes 12:44:00.000. The result is both the dialog's default and its
     * earliest selectable date.
     */
    private Date getDefaultExpiration() {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(TradeTime.getServerTime());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 10);
        return calendar.getTime();
    }

    private OrderTypeAdapter.OrderParam getActionItem(final OrderTypeAdapter adapter, final int position) {
        if (adapter == null) {
            return null;
        }
        // A position of -1 or past the end yields null, and applyActionType then returns without
        // changing anything.
        if (position < 0 || position >= adapter.getCount()) {
            return null;
        }
        return (OrderTypeAdapter.OrderParam) adapter.getItem(position);
    }

    /**
     * Fetches a fresh record from the terminal by symbol name rather than using the cached
     * selectedRecord; returns null when the symbol is null or no terminal instance exists.
     */
    private SelectedRecord getSelectedRecord(final String symbol) {
        if (symbol == null) {
            return null;
        }

        final TerminalSelected terminal = Terminal.peekInstance();
        if (terminal == null) {
            return null;
        }

        return terminal.selectedGet(symbol);
    }

    /**
     * Called from onResume and undone by unbindListeners in onStop. Every price spinner except
     * deviation also gets the fragment as its initial-value provider.
     */
    private void bindListeners() {
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        placeButton.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

        stopLossSpinner.setOnValueChangeListener(this);
        stopLossSpinner.setInitValueProvider(this);

        takeProfitSpinner.setOnValueChangeListener(this);
        takeProfitSpinner.setInitValueProvider(this);

        priceSpinner.setOnValueChangeListener(this);
        priceSpinner.setInitValueProvider(this);

        triggerPriceSpinner.setOnValueChangeListener(this);
        triggerPriceSpinner.setInitValueProvider(this);

        deviationSpinner.setOnValueChangeListener(this);
        // Volume goes through setVolume rather than onViewValue, so it is converted, stored in
        // settings and reflected on the close button.
        volumeSpinner.setOnValueChangeListener((view, value) -> this.onVolumeChanged(view, value));
        expirationSpinner.setOnItemSelectedListener(this);
        fillPolicySpinner.setOnItemSelectedListener(this);
    }

    /**
     * True for action 5, or for the modify actions 6 and 7 when tradeAction.type lies in 2..7; the
     * type is read from the field, not from the argument.
     */
    private boolean isExpirationVisible(final int action) {
        return action == 5 ||
                (tradeAction.type > 1 && tradeAction.type <= 7 &&
                (action == 7 || action == 6));
    }

    private void onVolumeChanged(final View view, final double value) {
        setVolume(value);
    }

    /**
     * Each adapter item is an expiration type code. Codes 0 and 1 carry no time: the time display
     * is hidden and timeValue is cleared, except in modify mode (4), where the existing value is
     * kept. Any other code shows the time and copies expirationTime into tradeAction. The form is
     * re-validated even when no adapter exists.
     */
    private void onExpirationSelected(final int position) {
        if (expirationAdapter != null) {
            final int expiration = (Integer) expirationAdapter.getItem(position);
            final boolean visible;
            visible = expiration != 0 && expiration != 1;
            expirationAdapter.setTimeVisible(visible);
            expirationAdapter.setTime(expirationTime);
            tradeAction.timeType = expiration;
            if (expiration != 0 && expiration != 1) {
                tradeAction.timeValue = expirationTime;
            } else if (actionMode != 4) {
                tradeAction.timeValue = 0;
            }
            // A timed type with no time chosen yet opens the date dialog; its answer arrives in
            // onDateSelected.
            if (expiration != 0 && expiration != 1) {
                if (expirationTime == 0) {
                    showExpirationDialog(tradeAction);
                }
            }
        }

        onSelectedChanged();
    }

    /**
     * Stores the chosen fill code in tradeAction. Fill code 1 forces the expiration selector back
     * to adapter position 0 (a position, not a type code), and the expiration row is then
     * recomputed.
     */
    private void onFillPolicySelected(final int position) {
        if (fillPolicyAdapter != null) {
            // set fill policy type
            final int fill = (Integer) fillPolicyAdapter.getItem(position);
            tradeAction.fillType = fill;
            if (fill == 1) {
                // return some valid time type
                onExpirationSelected(0);
            }
        }

        final boolean expirationVisible = isExpirationVisible(tradeAction.action);
        setViewVisible(R.id.expiration_row, expirationVisible);
    }

    /**
     * The spinner's double is converted with CoinConverter.toSatoshis into the long stored in
     * tradeAction.volume and saved under "Trade.Volume"; the close button label is refreshed
     * because its amount scales with volume.
     */
    private void setVolume(final double value) {
        tradeAction.volume = CoinConverter.toSatoshis(value);
        actionAdapter.onPriceChanged(value);
        Settings.setLong("Trade.Volume", tradeAction.volume);
        updateCloseButtonText();
    }

    /**
     * Handles state 10002 by showing the in-way text and revealing the status row.
     */
    private void showRequestAccepted() {
        final View view = getView();
        if (view == null) {
            return;
        }

        final TextView state = view.findViewById(R.id.request_state);
        if (state != null) {
            state.setText(R.string.request_in_way);
        }

        setViewVisible(R.id.request_status_row, true);
    }

    /**
     * Shows the final state of a quote request. It is reached from sendRequest with a negated
     * error code, from tradeResultListener for any unhandled code, and from resetTask with 10020.
     * The status row stays visible and the nav bar is hidden only in request mode (action 1).
     */
    private void showRequestResult(final int result) {
        final View view = getView();
        if (view == null) {
            return;
        }

        // Action 1 is the request-quote mode; only there do the status row and nav bar change
        // here.
        final boolean market = tradeAction.action == 1;
        volumeSpinner.setEnabled(true);
        orderTypeSpinner.setEnabled(true);
        final TextView state = view.findViewById(R.id.request_state);
        if (state != null) {
            state.setText(getRequestStateText(requireContext(), result));
            state.setGravity(Gravity.CENTER);
            state.setVisibility(View.VISIBLE);
            setViewVisible(R.id.request_row, false);
            setViewVisible(R.id.request_status_row, market);
        }

        final View progress = view.findViewById(R.id.spinner_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        requestPending = false;
        requestButton.setEnabled(true);
        if (market) {
            setViewVisible(R.id.nav_bar, false);
        }
        updateOptionsMenu();
    }

    private void showRequestInWay() {
        final View view = getView();
        if (view == null) {
            return;
        }

        final TextView state = view.findViewById(R.id.request_state);
        if (state != null) {
            state.setText(R.string.request_in_way);
        }
    }

    /**
     * Handles a received quote (event 10005). It stores and displays the quoted bid and ask, locks
     * volume and order type so the quote still matches the request, and swaps the request bar for
     * the nav bar.
     */
    private void onTradeResult(final TradeResult tradeResult) {
        final View view = getView();
        if (view == null) {
            return;
        }

        bid = tradeResult.bid;
        ask = tradeResult.ask;
        updateQuotes(bid, ask, true);

        final View progress = view.findViewById(R.id.spinner_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        setViewVisible(R.id.request_status_row, false);
        // Volume and order type stay locked until resetTask or showRequestResult re-enables them.
        volumeSpinner.setEnabled(false);
        orderTypeSpinner.setEnabled(false);
        setRequestBarVisible(false);
        // Cancelling first keeps only one reset pending; for example an instantTimeout of 10
        // delays it by 10000 ms, and 0 posts it at once.
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask, instantTimeout * 1000L);
    }

    /**
     * Handles state 10003 by switching the status text to the in-process string.
     */
    private void showRequestInProcess() {
        final View view = getView();
        if (view == null) {
            return;
        }

        final TextView state = view.findViewById(R.id.request_state);
        if (state != null) {
            state.setText(R.string.request_in_process);
        }
    }

    /**
     * Sends a quote request built as a separate TradeAction with action 0, the current symbol and
     * volume, and type 0 when buttonBuy is true or 1 otherwise, so the form's own tradeAction is
     * not changed.
     */
    private void sendRequest(final boolean buttonBuy) {
        final View view = getView();
        final TerminalTrade terminal = Terminal.peekInstance();
        if (terminal == null || view == null) {
            return;
        }

        // Any earlier quote is dropped so a later resetTask or onResume does not treat it as
        // current.
        bid = ask = 0;
        final TradeAction tradeAction = new TradeAction();
        tradeAction.symbol = this.tradeAction.symbol;
        tradeAction.volume = this.tradeAction.volume;
        tradeAction.action = 0;
        tradeAction.type = buttonBuy ? 0 : 1;
        // A negative return is a result code negated: for example -10031 becomes
        // showRequestResult(10031), the no-connection text, and requestId is reset to 0 so
        // tradeResultListener ignores every event.
        requestId = terminal.tradeRequestSend(tradeAction);
        if (requestId < 0) {
            // request not send - we have common error
            showRequestResult(-requestId);
            requestId = 0;
            return;
        }

        // set request pending
        requestPending = true;

        // From here on the screen waits for events: status row and progress shown, request row and
        // hint hidden, and controls locked until a result arrives.
        setViewVisible(R.id.request_status_row, true);
        setViewVisible(R.id.request_row, false);
        volumeSpinner.setEnabled(false);
        orderTypeSpinner.setEnabled(false);
        requestButton.setEnabled(false);

        final View requestStatus = view.findViewById(R.id.request_status);
        if (requestStatus != null) {
            requestStatus.setVisibility(View.VISIBLE);
        }

        final View spinner = view.findViewById(R.id.spinner_progress);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }

        final View hint = view.findViewById(R.id.hint);
        if (hint != null) {
            hint.setVisibility(View.GONE);
        }

        // notify about request querying
        showRequestInWay();
        updateOptionsMenu();
    }

    /**
     * Runs when the user changes the order type, after the first selection event. Prices, stop
     * loss, take profit and trigger are zeroed unless the new type is 5; deviation, time type and
     * time value are always zeroed. The spinners then show the result.
     */
    private void fillFormFromAction(final OrderTypeAdapter.OrderParam param, final TradeAction action, final int digits) {
        if (param == null || action == null) {
            return;
        }

        if (param.type != 5) {
            action.price = 0;
            action.sl = 0;
            action.tp = 0;
            action.triggerPrice = 0;
        }
        action.deviation = 0;
        action.timeType = 0;
        action.timeValue = 0;

        priceSpinner.setPriceValue(action.price, digits);
        volumeSpinner.setValue(action.volume);
        stopLossSpinner.setPriceValue(action.sl, digits);
        takeProfitSpinner.setPriceValue(action.tp, digits);
        triggerPriceSpinner.setPriceValue(action.triggerPrice, digits);
        deviationSpinner.setPriceValue(action.deviation, digits);
        // timeType was just set to 0, so this selects adapter position 0.
        expirationSpinner.setSelection(action.timeType);
        expirationAdapter.setTime(action.timeValue);
    }

    /**
     * Sends action 4. True selects type 0 priced at the record's ask, false type 1 at its bid; in
     * close mode stop loss and take profit are cleared first.
     */
    private void sendDeal(final boolean bid) {
        if (tradeAction == null) {
            return;
        }

        tradeAction.action = 4;
        if (actionMode == 1) {
            tradeAction.sl = 0;
            tradeAction.tp = 0;
        }

        tradeAction.type = bid ? 0 : 1;
        tradeAction.price = tradeAction.type == 0 ? selectedRecord.getAsk() : selectedRecord.getBid();
        submitTrade(tradeAction);
    }

    /**
     * Same pricing as sendDeal but with action 2, and clearLimitsForAction runs on the action
     * before it is submitted.
     */
    private void sendCloseAction(final boolean bid) {
        if (tradeAction == null || selectedRecord == null) {
            return;
        }

        tradeAction.action = 2;
        if (actionMode == 1) {
            tradeAction.sl = 0;
            tradeAction.tp = 0;
        }

        tradeAction.type = bid ? 0 : 1;
        tradeAction.price = tradeAction.type == 0 ? selectedRecord.getAsk() : selectedRecord.getBid();
        clearLimitsForAction(tradeAction);
        submitTrade(tradeAction);
    }

    /**
     * Sends action 3 using the record passed in, which onClick fetches fresh through
     * getSelectedRecord.
     */
    private void sendPositionClose(final boolean isBuy, final TradeAction tradeAction, final SelectedRecord selectedRecord) {
        if (tradeAction == null || selectedRecord == null) {
            return;
        }

        tradeAction.action = 3;
        if (actionMode == 1) {
            tradeAction.sl = 0;
            tradeAction.tp = 0;
        }
        tradeAction.type = isBuy ? 0 : 1;
        tradeAction.price = isBuy ? selectedRecord.getAsk() : selectedRecord.getBid();
        submitTrade(tradeAction);
    }

    /**
     * Executes at the quote received for the last request. Cancelling resetTask first stops the
     * reset from firing while the trade is submitted, and a click with no request pending does
     * nothing.
     */
    private void sendPositionAction(final boolean bid) {
        handler.removeCallbacks(resetTask);
        if (!requestPending) {
            // no request in progress, ignore the click
            return;
        }

        // In close mode the flag is inverted: true sells (type 1) at the stored bid. In the other
        // branch true buys at the stored ask. Closing a buy position therefore sends type 1 at the
        // quoted bid.
        if (actionMode == 1) {
            tradeAction.sl = 0;
            tradeAction.tp = 0;
            tradeAction.action = 1;
            tradeAction.type = bid ? 1 : 0;
            tradeAction.price = bid ? this.bid : this.ask;
        } else {
            tradeAction.action = 1;
            if (bid)
            {
                tradeAction.type = 0;
                tradeAction.price = this.ask;
            }
            else
            {
                tradeAction.type = 1;
                tradeAction.price = this.bid;
            }
        }

        submitTrade(tradeAction);
    }

    /**
     * Reconfigures the form for an order type and is the place where row visibility is decided. A
     * repeated selection of the same action and type is skipped unless initialization is set.
     */
    private void applyActionType(final OrderTypeAdapter.OrderParam param, final boolean initialization) {
        if (param == null) {
            return;
        }

        // initialization is true only from applySymbol, so a new symbol always reapplies the
        // layout even when the type did not change.
        if (tradeAction.action == param.type && tradeAction.type == param.subtype && !initialization) {
            return;
        }

        // In modify mode the selector's type is ignored: action 6 when tradeAction.order is 0,
        // else 7.
        if (actionMode == 4) {
            if (tradeAction.order == 0) {
                tradeAction.action = 6;
            } else {
                tradeAction.action = 7;
            }
        } else {
            tradeAction.action = param.type;
        }

        // Close and modify modes keep the type they were opened with; only open and copy take the
        // selector's subtype.
        if (actionMode != 1 && actionMode != 4) {
            tradeAction.type = param.subtype;
        }

        final TerminalSymbols terminal = Terminal.peekInstance();
        final SymbolInfo info = terminal == null ? null : terminal.symbolsInfo(selectedRecord.symbol);
        final boolean market = tradeAction.action == 5;
        final boolean deviation = tradeAction.action == 2;
        final boolean deal = tradeAction.action == 1;
        final boolean modify = tradeAction.action == 7 ||
                tradeAction.action == 6;

        // The price row shows for placing (5), or when modifying an order whose type is 2..7; the
        // trigger-price row only for types 6 and 7.
        final boolean priceVisible = market || ((tradeAction.type > 1 &&
                tradeAction.type <= 7) && modify);

        setViewVisible(R.id.price_row, priceVisible);
        setViewVisible(R.id.trigger_price_row, tradeAction.type == 6 ||
                tradeAction.type == 7);

        updateFillPolicy(tradeAction.action, info);

        final boolean expirationVisible = isExpirationVisible(tradeAction.action);

        setViewVisible(R.id.expiration_row, expirationVisible);
        setViewVisible(R.id.place_bar, market);
        setViewVisible(R.id.deviation_row, deviation);
        // Nav bar for the direct actions 2, 3 and 4; request bar and row, with hidden live quotes,
        // for request mode 1; modify bar for 6 and 7.
        setViewVisible(R.id.nav_bar, !market && !modify);
        setViewVisible(R.id.request_bar, deal);
        setViewVisible(R.id.request_row, deal);
        setViewVisible(R.id.quotes, !deal);
        setViewVisible(R.id.modify_bar, modify);

        // If a quote is still stored when request mode is entered, resetTask clears it, unlocks
        // the controls and shows the price-changed text.
        if (deal) {
            setViewVisible(R.id.request_row, true);
            setRequestBarVisible(true);
            if(bid != 0 && ask != 0) {
                // a quote is known, restore it
                resetTask.run();
            }
            requestButton.setEnabled(true);
        } else {
            // Outside request mode the live quotes are shown and any pending request no longer
            // gates sendPositionAction.
            tagQuotesView(selectedRecord);
            requestPending = false;
        }

        setViewVisible(R.id.request_status_row, false);

        updateWarningsText(info);
        onSelectedChanged();
        updateOptionsMenu();
        updateButtonLabels();
    }

    /**
     * Linear search of the symbol list by exact name; the first match is applied. False makes
     * onViewCreated close the fragment.
     */
    private boolean selectSymbolForRecord(final SelectedRecord selectedRecord) {
        if (selectedRecord == null) {
            return false;
        }

        for (int i = 0; i < symbolsAdapter.getCount(); i++) {
            final SymbolInfo symbol = (SymbolInfo) symbolsAdapter.getItem(i);
            if (symbol != null && symbol.symbol.equals(selectedRecord.symbol)) {
                // update selected record
                selectSymbol(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing outside request mode (action 1) or without a view. With isModified, a
     * SelectedRecord carrying only the record's digits plus the given bid and ask is displayed, so
     * the quotes view shows the requested quote instead of live prices; otherwise the live record
     * is shown and the quotes view hidden.
     */
    private void updateQuotes(final double bid, final double ask, final boolean isModified) {
        boolean isAction = tradeAction.action == 1;
        if (!isAction) {
            return;
        }
        if (getView() == null) {
            return;
        }

        this.bid = bid;
        this.ask = ask;
        if (isModified) {
            tagQuotesView(new SelectedRecord(
                    0L,
                    "",
                    "",
                    selectedRecord.digits,
                    bid,
                    ask,
                    (byte) 0,
                    (byte) 0,
                    0.0,
                    0.0,
                    0,
                    0L,
                    0,
                    0.0,
                    0,
                    0,
                    0,
                    0,
                    0.0,
                    (byte) 0,
                    0
            ));
        } else {
            tagQuotesView(selectedRecord);
        }

        setViewVisible(R.id.quotes, isModified);
    }

    /**
     * Out-of-range positions are ignored; called from the symbol popup and from
     * selectSymbolForRecord.
     */
    private void selectSymbol(final int position) {
        if (symbolsAdapter == null) {
            return;
        }
        if (position < 0 || position >= symbolsAdapter.getCount()) {
            return;
        }

        applySymbol((SymbolInfo) symbolsAdapter.getItem(position));
    }

    /**
     * Switches the form to a symbol: it configures spinner limits, digits and tick size, resets
     * prices when the symbol changes, then reapplies the quotes, symbol info, order type, title
     * and validation.
     */
    private void applySymbol(SymbolInfo symbol) {
        final Terminal terminal = Terminal.peekInstance();
        if (terminal == null || symbol == null) {
            return;
        }
        // update selected symbol info
        SelectedRecord selectedRecord = terminal.selectedGet(symbol.symbol);
        // The field is updated only when the terminal has a record for the symbol; without one the
        // method stops before touching any control.
        if (selectedRecord != null) {
            this.selectedRecord = selectedRecord;
        }

        if (selectedRecord == null) {
            return;
        }

        fillPolicyAdapter.setItems(getFillTypes(symbol));

        // Stop loss and take profit are editable only when bits 0x10 and 0x20 of tradeOrderFlags
        // are set.
        stopLossSpinner.setEnabled((symbol.tradeOrderFlags & 0x10) != 0);
        takeProfitSpinner.setEnabled((symbol.tradeOrderFlags & 0x20) != 0);
        expirationAdapter = new ExpirationAdapter(getActivity(), symbol, this);
        expirationSpinner.setAdapter(expirationAdapter);
        instantTimeout = symbol.tradeInstantTimeout;

        // Starting volume is the larger of volumeMin and volumeStep; for example min 0 and step
        // 1000 give 1000.
        long initialVolume = symbol.volumeMin < symbol.volumeStep ? symbol.volumeStep : symbol.volumeMin;
        if (actionMode == 0) {
            volumeSpinner.setMaxValue(symbol.volumeMax);
            volumeSpinner.setMinValue(initialVolume);
        } else if (actionMode == 1) {
            // Close mode caps volume at the position's volume and lowers the minimum to it when
            // needed: volume 500 with starting volume 1000 gives min 500 and max 500.
            volumeSpinner.setMaxValue(tradeAction.volume);
            if (initialVolume > tradeAction.volume) {
                volumeSpinner.setMinValue(tradeAction.volume);
            } else {
                volumeSpinner.setMinValue(initialVolume);
            }
        } else if (actionMode == 4 || actionMode == 5) {
            volumeSpinner.setMaxValue(symbol.volumeMax);
            volumeSpinner.setMinValue(initialVolume);
        }

        volumeSpinner.setStep(symbol.volumeStep);
        stopLossSpinner.setDigits(symbol.digits);
        takeProfitSpinner.setDigits(symbol.digits);
        priceSpinner.setDigits(symbol.digits);
        triggerPriceSpinner.setDigits(symbol.digits);

        // Only stop loss, take profit and price get the tick size; trigger price gets digits and
        // deferred correction but no tick size.
        final double point = symbol.tradeTickSize;

        stopLossSpinner.setDeferCorrectEnabled(true);
        takeProfitSpinner.setDeferCorrectEnabled(true);
        priceSpinner.setDeferCorrectEnabled(true);
        volumeSpinner.setDeferCorrectEnabled(true);
        triggerPriceSpinner.setDeferCorrectEnabled(true);

        stopLossSpinner.setTickSize(point, symbol.digits);
        takeProfitSpinner.setTickSize(point, symbol.digits);
        priceSpinner.setTickSize(point, symbol.digits);

        // Prices are reset only when the symbol actually changes, so the values prefilled from the
        // arguments survive the first call.
        if (tradeAction.symbol == null || !tradeAction.symbol.equals(selectedRecord.symbol)) {
            tradeAction.symbol = selectedRecord.symbol;
            tradeAction.sl = 0;
            tradeAction.tp = 0;
            tradeAction.price = 0;

            // In FIFO mode the existing position's stop loss and take profit become the action's
            // defaults.
            if (terminal.tradeIsFIFOMode()) {
                final TradePosition position = PositionFinder.findPosition(terminal, symbol.symbol);
                if (position != null) {
                    tradeAction.sl = position.sl;
                    tradeAction.tp = position.tp;
                }
            }

            TradePosition position = null;
            // Without hedging the terminal is asked for the netted position (ticket -1L); if one
            // exists, the spinners show its stop loss and take profit with the position's digits.
            if (!terminal.tradeAllowedHedge()) {
                position = terminal.tradePositionGet(tradeAction.symbol, -1L);
            }

            if (position != null) {
                stopLossSpinner.setPriceValue(position.sl, position.digits);
                takeProfitSpinner.setPriceValue(position.tp, position.digits);
            } else {
                stopLossSpinner.setPriceValue(tradeAction.sl, symbol.digits);
                takeProfitSpinner.setPriceValue(tradeAction.tp, symbol.digits);
            }

            priceSpinner.setValue(0);
            triggerPriceSpinner.setValue(0);
        }

        actionAdapter.updateFromSymbol(symbol);
        tagQuotesView(selectedRecord);
        applySymbolInfo(symbol);
        // Reapplies whatever order type is currently selected, with initialization true so the
        // layout is rebuilt for the new symbol.
        final int position = orderTypeSpinner.getSelectedItemPosition();
        final OrderTypeAdapter.OrderParam param = getActionItem(actionAdapter, position);
        applyActionType(param, true);
        updateTitle();
        onSelectedChanged();
    }

    /**
     * Routes price-spinner values into tradeAction by view id; volume does not come here. Nothing
     * is stored when there is no record or no activity.
     */
    @Override
    public void onViewValue(final View view, final double value) {
        if (selectedRecord == null) {
            Journal.add("Orders", "selected symbol not found");
            return;
        }

        final Context context = getActivity();
        if (context == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.price:
                tradeAction.price = value;
                break;
            case R.id.deviation:
                // Deviation is truncated to a long: 12.7 becomes 12.
                tradeAction.deviation = (long) value;
                break;
            case R.id.sl:
                tradeAction.sl = value;
                break;
            case R.id.tp:
                tradeAction.tp = value;
                break;
            case R.id.trigger_price:
                tradeAction.triggerPrice = value;
                break;
        }

        // After each change the orientation-dependent views are refreshed and the buttons
        // re-validated.
        updateOrientationViews();
        onSelectedChanged();
    }

    /**
     * Pairs with bindListeners in onResume, detaching the fragment from every control.
     */
    @Override
    public void onStop() {
        super.onStop();
        unbindListeners();
    }

    /**
     * Binds the widgets and prefills the form from tradeAction according to actionMode. It closes
     * the fragment when any widget is missing, no symbols exist, the record or action is absent,
     * or the symbol is not in the list.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        orderTypeSpinner = view.findViewById(R.id.order_type);
        volumeSpinner = view.findViewById(R.id.volume);
        stopLossSpinner = view.findViewById(R.id.sl);
        takeProfitSpinner = view.findViewById(R.id.tp);
        deviationSpinner = view.findViewById(R.id.deviation);
        priceSpinner = view.findViewById(R.id.price);
        triggerPriceSpinner = view.findViewById(R.id.trigger_price);
        buyButton = view.findViewById(R.id.button_buy);
        sellButton = view.findViewById(R.id.button_sell);
        closeButton = view.findViewById(R.id.button_close);
        placeButton = view.findViewById(R.id.button_place);
        modifyButton = view.findViewById(R.id.button_modify);
        requestButton = view.findViewById(R.id.button_request);
        expirationSpinner = view.findViewById(R.id.expiration);
        fillPolicySpinner = view.findViewById(R.id.fill_policy);

        // The fill-policy adapter is attached before the null checks, so a layout without that
        // selector fails here rather than in the check below.
        fillPolicySpinner.setAdapter(fillPolicyAdapter);

        if (volumeSpinner == null ||
            stopLossSpinner == null ||
            takeProfitSpinner == null ||
            deviationSpinner == null ||
            priceSpinner == null ||
            triggerPriceSpinner == null ||
            buyButton == null ||
            sellButton == null ||
            closeButton == null ||
            expirationSpinner == null ||
            placeButton == null ||
            orderTypeSpinner == null ||
            requestButton == null ||
            modifyButton == null ||
            fillPolicySpinner == null)
        {
            navigationController.popFragment(this);
            return;
        }

        if (symbolsAdapter.getCount() == 0 || selectedRecord == null || tradeAction == null) {
            navigationController.popFragment(this);
            return;
        }

        // Applying the symbol runs before the order-type adapter is attached, so applySymbol's
        // applyActionType call finds no valid position and returns early.
        if (!selectSymbolForRecord(selectedRecord)) {
            navigationController.popFragment(this);
            return;
        }

        // prefill values
        volumeSpinner.setValue(tradeAction.volume);
        if (orderTypeSpinner != null) {
            orderTypeSpinner.setAdapter(actionAdapter);
            // indexOf maps the action and type pair to a list position; a negative result leaves
            // the default selection.
            final int position = actionAdapter.indexOf(tradeAction.action, tradeAction.type);
            if (position >= 0) {
                orderTypeSpinner.setSelection(position);
            }

            // Every selection applies the type; only selections after the first also reset the
            // form, because skipSelectionEvent is consumed once.
            orderTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, int position, final long l) {
                    final OrderTypeAdapter.OrderParam param = getActionItem(actionAdapter, position);
                    applyActionType(param, false);
                    if (skipSelectionEvent) {
                        skipSelectionEvent = false;
                    } else {
                        fillFormFromAction(param, tradeAction, selectedRecord.digits);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {

                }
            });

            // order type can be changed only when opening or copying. Otherwise hide the selector
            final boolean visible = actionMode == 0 || actionMode == 5;
            // Hidden in close and modify modes, since those keep their original type.
            setViewVisible(R.id.order_type, visible);
            // Applies the first list item, with initialization false, so it is skipped when that
            // item matches the current action and type.
            applyActionType(getActionItem(actionAdapter, 0), false);
        }

        // max values for SL and TP / price
        stopLossSpinner.setMaxPrice(999999999.999999, selectedRecord.digits);
        // Upper bound shared by the stop-loss, take-profit, price and trigger spinners.
        takeProfitSpinner.setMaxPrice(999999999.999999, selectedRecord.digits);
        priceSpinner.setMaxPrice(999999999.999999, selectedRecord.digits);
        triggerPriceSpinner.setMaxPrice(999999999.999999, selectedRecord.digits);

        // Close mode: volume may not exceed the position's volume, and stop loss and take profit
        // are read-only, showing a formatted zero when unset.
        if (actionMode == 1) {
            // prepare UI for close action
            volumeSpinner.setMaxValue(tradeAction.volume);
            stopLossSpinner.setEnabled(false);
            takeProfitSpinner.setEnabled(false);
            if (tradeAction.sl == 0)
                stopLossSpinner.setStaticText(PeriodFormatter.formatPrice(0.0, selectedRecord.digits, 0));
            if (tradeAction.tp == 0)
                takeProfitSpinner.setStaticText(PeriodFormatter.formatPrice(0.0, selectedRecord.digits, 0));
        } else if (actionMode == 4 || actionMode == 5) {
            // Modify and copy modes prefill price, trigger and expiration from the existing order.
            priceSpinner.setPriceValue(tradeAction.price, selectedRecord.digits);
            triggerPriceSpinner.setPriceValue(tradeAction.triggerPrice, selectedRecord.digits);
            // Seeding expirationTime means selecting a timed type does not reopen the date dialog
            // for an order that already has a time.
            expirationTime = tradeAction.timeValue;
            // findPosition turns the stored time type code into an adapter position; -1 (not
            // found) falls back to position 0.
            final int timeType = expirationAdapter.findPosition(tradeAction.timeType);
            if (timeType == -1) {
                expirationSpinner.setSelection(0);
            } else {
                expirationSpinner.setSelection(timeType);
            }
            expirationAdapter.setTime(tradeAction.timeValue);
        } else if (actionMode == 0) {
            priceSpinner.setPriceValue(tradeAction.price, selectedRecord.digits);
        }

        // Applied in every mode, after the close-mode static text has been set.
        stopLossSpinner.setPriceValue(tradeAction.sl, selectedRecord.digits);
        takeProfitSpinner.setPriceValue(tradeAction.tp, selectedRecord.digits);
        deviationSpinner.setValue((int) tradeAction.deviation);
        deviationSpinner.setMaxValue(999999999);

        if (actionMode == 1) {
            // hide all buttons except "Close"
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            final View separator = view.findViewById(R.id.button_sep);
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        } else {
            // show "Sell" / "Buy" buttons
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }

        // Modify mode never lets volume change.
        if (actionMode == 4) {
            volumeSpinner.setEnabled(false);
        }

        updateButtonLabels();
    }

    /**
     * Only open mode offers the change-symbol action, disabled while a quote request is pending;
     * onOptionsItemSelected opens the picker.
     */
    @Override
    public void addMenuItems(final Menu menu, final MenuInflater menuInflater) {
        super.addMenuItems(menu, menuInflater);
        if (actionMode == 0) {
            final MenuItem item = menu.add(0, R.id.order_symbol, 0, R.string.symbol);
            item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_change_symbol));
            item.setEnabled(!requestPending);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public String getScreenName() {
        final Bundle args = getArguments();
        // Reads the arguments directly instead of the actionMode field, so the name is right even
        // before onCreateView has run; unknown codes report "order_open".
        final int actionMode = args != null ? args.getInt("action", 0) : 0;
        if (actionMode == 0) {
            return "order_open";
        }
        if (actionMode == 5) {
            return "order_copy";
        }
        if (actionMode == 4) {
            return "order_modify";
        }
        if (actionMode == 1) {
            return "order_close";
        }
        return "order_open";
    }

    /**
     * Prepares the adapters and reads actionMode before the layout is inflated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // ignore the first item selected event
        skipSelectionEvent = true;

        symbolsAdapter = new SymbolsAdapter(requireContext());
        fillPolicyAdapter = new FillPolicyAdapter(requireContext());
        symbolsAdapter.load();
        // Closing is requested but inflation still goes ahead; onStart returns early while the
        // symbol list is empty.
        if (symbolsAdapter.getCount() == 0) {
            // there is no symbols, so we cannot trade
            navigationController.popFragment(this);
        }
        actionAdapter = new OrderTypeAdapter(getActivity());
        final TerminalSymbols termnal = Terminal.peekInstance();
        // The expiration adapter is built here only when a terminal, a record and symbol info
        // exist; applySymbol creates one otherwise.
        if (termnal != null && selectedRecord != null) {
            final SymbolInfo symbol = termnal.symbolsInfo(selectedRecord.symbol);
            if (symbol != null) {
                expirationAdapter = new ExpirationAdapter(getActivity(), symbol, this);
            }
        }

        final Bundle arguments = getArguments();
        // Missing arguments close the fragment, and an empty symbol argument does too; the mode
        // defaults to 0 (open).
        if (arguments == null) {
            actionMode = 0;
            navigationController.popFragment(this);
        } else {
            if (TextUtils.isEmpty(arguments.getString("symbol", null))) {
                navigationController.popFragment(this);
            }
            actionMode = arguments.getInt("action", 0);
        }

        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    /**
     * Re-validates the form and enables each button for the current action. Every button variant
     * is tested on validatedAction, changed in place, so a check for one side does not leak into
     * the next.
     */
    @Override
    protected void onSelectedChanged() {
        validatedAction = (TradeAction) tradeAction.clone();

        final Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }

        // The uncorrected spinner value is checked, so a number the spinner would later correct is
        // still judged as typed.
        final long value = volumeSpinner.getBeforeCorrect();
        final SymbolInfo symbolInfo = terminal.symbolsInfo(selectedRecord.symbol);
        if (symbolInfo == null) {
            return;
        }

        final boolean validMin = value >= symbolInfo.volumeMin;
        boolean validMax = value <= symbolInfo.volumeMax;

        // fix for "unlimited" volume
        if (symbolInfo.volumeMax < 0 && Math.abs(symbolInfo.volumeMax) > symbolInfo.volumeMin && validMin) {
            // A negative volumeMax whose magnitude exceeds volumeMin is treated as unlimited; for
            // example min 100 and max -1000000 make any value of at least 100 valid.
            volumeSpinner.setMaxValue(Long.MAX_VALUE);
            validMax = true;
        }

        final boolean validVolume = validMin && validMax;

        // The volume spinner is re-enabled on valid input but is never disabled here.
        if (validVolume) {
            volumeSpinner.setEnabled(true);
        }

        if (validatedAction.action == 5) {
            boolean enabled = validVolume && isActionAllowed(terminal, validatedAction);
            placeButton.setEnabled(enabled);
        }

        // Action 2: buy is checked as type 0 at the ask and sell as type 1 at the bid, each after
        // clearLimitsForAction.
        if (validatedAction.action == 2) {
            validatedAction.type = 0;
            validatedAction.price = selectedRecord.getAsk();
            clearLimitsForAction(validatedAction);
            boolean enabled = validVolume && isActionAllowed(terminal, validatedAction);
            buyButton.setEnabled(enabled);
            validatedAction.type = 1;
            validatedAction.price = selectedRecord.getBid();
            clearLimitsForAction(validatedAction);
            enabled = validVolume && isActionAllowed(terminal, validatedAction);
            sellButton.setEnabled(enabled);
        }

        // Action 3 checks both sides with price 0.
        if (validatedAction.action == 3) {
            validatedAction.price = 0;
            validatedAction.type = 1;
            clearLimitsForAction(validatedAction);
            boolean enabled = validVolume && isActionAllowed(terminal, validatedAction);
            sellButton.setEnabled(enabled);
            validatedAction.type = 0;
            clearLimitsForAction(validatedAction);
            enabled = validVolume && isActionAllowed(terminal, validatedAction);
            buyButton.setEnabled(enabled);
        }

        // Action 4 checks sell at the bid first, then buy at the ask.
        if (validatedAction.action == 4) {
            validatedAction.price = selectedRecord.getBid();
            validatedAction.type = 1;
            clearLimitsForAction(validatedAction);
            boolean enabled = validVolume && isActionAllowed(terminal, validatedAction);
            sellButton.setEnabled(enabled);
            validatedAction.price = selectedRecord.getAsk();
            validatedAction.type = 0;
            clearLimitsForAction(validatedAction);
            enabled = validVolume && isActionAllowed(terminal, validatedAction);
            buyButton.setEnabled(enabled);
        }

        if (validatedAction.action == 1) {
            clearLimitsForAction(validatedAction);
            // request button
            validatedAction.type = 0;
            // In request mode the request button depends only on volume, and both sides stay
            // clickable because sendPositionAction checks the pending quote itself.
            requestButton.setEnabled(validVolume);
            boolean enabled = validVolume && isActionAllowed(terminal, validatedAction);
            // place button
            placeButton.setEnabled(enabled);
            // and buttons
            buyButton.setEnabled(true);
            sellButton.setEnabled(true);
        }

        // Both modify actions enable the modify button straight from the terminal check, with no
        // volume condition.
        if (validatedAction.action == 7) {
            boolean enabled = isActionAllowed(terminal, validatedAction);
            modifyButton.setEnabled(enabled);
        }

        if (validatedAction.action == 6) {
            boolean enabled = isActionAllowed(terminal, validatedAction);
            modifyButton.setEnabled(enabled);
        }

        // close button acts differently
        if (actionMode == 1) {
            // Close mode relies on a separate volume check on validatedAction as left by the
            // branches above.
            boolean enabled = terminal.tradeCheckActionVolume(validatedAction);
            closeButton.setEnabled(enabled);
        }

        // Refreshed last because the label depends on the new validatedAction.
        updateCloseButtonText();
    }

    // this is initial value for spinner
    @Override
    public double getInitValue() {
        // The stop-loss, take-profit, price and trigger spinners start from the current bid; 0
        // when no record is set.
        if (selectedRecord != null) {
            return selectedRecord.getBid();
        }
        return 0;
    }

    @Override
    public void onDateSelected(final long value) {
        // keep the current expiration when the dialog is cancelled
        if (expirationTime > 0 && value == 0) {
            // With no earlier time, a cancel (0) clears the time and returns the selector to
            // position 0, which in turn runs onExpirationSelected.
            return;
        }

        tradeAction.timeValue = value;
        expirationTime = value;
        expirationAdapter.setTime(value);
        if (value == 0) {
            // dialog was cancelled
            expirationSpinner.setSelection(0);
        }

        onSelectedChanged();
    }

    /**
     * Hands the current record to the terminal's selectedUpdate, then dispatches the click by view
     * id. It stops when there is no tradeAction.
     */
    @Override
    public void onClick(final View view) {
        final TerminalSelected terminal = Terminal.peekInstance();
        if (terminal != null && selectedRecord != null) {
            terminal.selectedUpdate(selectedRecord);
        }

        if (tradeAction == null) {
            return;
        }

        switch (view.getId())
        {
            case R.id.button_buy:
            case R.id.button_sell:
                // we do have disabled controls so clear invalid valuse
                clearSpinners();
                // Buy and sell are routed by the current action code: 1 uses the quoted price, 2 a
                // close action, 3 a close with a fresh record, 4 a direct deal.
                switch (tradeAction.action)
                {
                    case 1:
                        sendPositionAction(view.getId() == R.id.button_buy);
                        break;

                    case 2:
                        sendCloseAction(view.getId() == R.id.button_buy);
                        break;

                    case 3: {
                        final SelectedRecord rec = getSelectedRecord(tradeAction.symbol);
                        sendPositionClose(view.getId() == R.id.button_buy, tradeAction, rec);
                        break;
                    }

                    case 4:
                        sendDeal(view.getId() == R.id.button_buy);
                        break;
                }
                break;

            case R.id.button_close:
                // Sets flag 1 on the action before routing the close.
                tradeAction.setFlag(1L);
                // The direction passed is the opposite of the held type. Closing a buy (type 0)
                // under action 4 calls sendDeal(false), a sell at the bid; under action 1 the
                // inverted flag of close mode gives the same sell.
                switch (tradeAction.action)
                {
                    case 1:
                        sendPositionAction(tradeAction.type == 0);
                        break;

                    case 2:
                        sendCloseAction(tradeAction.type != 0);
                        break;

                    case 3: {
                        final SelectedRecord rec = getSelectedRecord(tradeAction.symbol);
                        sendPositionClose(tradeAction.type != 0, tradeAction, rec);
                        break;
                    }

                    case 4:
                        sendDeal(tradeAction.type != 0);
                        break;
                }
                break;

            case R.id.button_place: {
                // we do have disabled controls so clear invalid valuse
                clearSpinners();
                // Placing always sends action 5, whatever the form's action was.
                tradeAction.action = 5;
                submitTrade(tradeAction);
                break;
            }

            case R.id.button_modify: {
                clearSpinners();
                // Same rule as applyActionType in modify mode: 6 without an order ticket, 7 with
                // one.
                if (tradeAction.order == 0) {
                    tradeAction.action = 6;
                } else {
                    tradeAction.action = 7;
                }
                submitTrade(tradeAction);
                break;
            }

            case R.id.button_request:
                // sendRequest gets true when the held type is nonzero, and that maps to a request
                // of type 0.
                sendRequest(tradeAction.type != 0);
                break;

            case R.id.expiration_time_change:
                 showExpirationDialog(tradeAction);
                 break;
        }
    }

    /**
     * Serves only the fill-policy and expiration selectors; the order-type selector has its own
     * listener.
     */
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
        final int id = adapterView.getId();
        if (id == R.id.fill_policy) {
            onFillPolicySelected(position);
        } else if (id == R.id.expiration) {
            onExpirationSelected(position);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.order_symbol) {
            showSymbolPicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Trade events are received only while resumed, and any scheduled quote reset is cancelled
     * here.
     */
    @Override
    public void onPause() {
        super.onPause();
        Publisher.unsubscribe(27, tradeResultListener);
        handler.removeCallbacks(resetTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        Publisher.subscribe(27, tradeResultListener);
        updateTitle();
        bindListeners();
        // onPause cancelled the scheduled reset, so a quote still stored on return is cleared here
        // rather than kept for good.
        if (bid != 0 && ask != 0) {
            // a quote is known, restore it
            resetTask.run();
        }
    }

    /**
     * Sets the title by mode: position or order modify with its ticket in modify mode, position
     * close in close mode, the symbol name for open and copy. Close and modify modes also get a
     * subtitle of type, volume, symbol and price; other modes show the symbol description.
     */
    private void updateTitle() {
        if (tradeAction == null || selectedRecord == null) {
            return;
        }

        Resources resources = null;
        final Context context = getActivity();
        if (context != null) {
            resources = context.getResources();
        }

        final StringBuilder sb = new StringBuilder();
        switch (actionMode) {
            case 4: {
                // Types 0 and 1 are treated as positions, any other type as a pending order.
                if (tradeAction.type == 0 ||
                        tradeAction.type == 1) {
                    // modify position
                    if (resources != null) {
                        sb.append(resources.getString(R.string.position_modify));
                    }
                    if (tradeAction.position > 0) {
                        sb.append(" #");
                        sb.append(tradeAction.position);
                    }
                } else {
                    // modify pending order
                    if (resources != null) {
                        sb.append(resources.getString(R.string.order_modify));
                    }
                    if (tradeAction.order > 0) {
                        sb.append(" #");
                        sb.append(tradeAction.order);
                    }
                }
                setTitle2(sb.toString());
                break;
            }
            case 1: {
                if (resources != null) {
                    sb.append(resources.getString(R.string.position_close));
                }
                if (tradeAction.position > 0) {
                    sb.append(" #");
                    sb.append(tradeAction.position);
                }
                setTitle2(sb.toString());
                break;
            }
            case 0:
            case 5:
                setTitle2(selectedRecord.symbol);
                break;
            default:
                break;
        }

        if (actionMode == 1 || actionMode == 4) {
            sb.setLength(0);
            sb.append(TradeOrder.getType(tradeAction.type));
            sb.append(" ");
            PeriodFormatter.appendVolume(sb, tradeAction.volume, true);
            sb.append(' ');
            sb.append(tradeAction.symbol);
            sb.append(" at ");
            // Orders show the action's own price; positions (order 0) show the open price looked
            // up by symbol and position ticket, and the price is left out when none is found.
            if (tradeAction.order != 0) {
                sb.append(PeriodFormatter.formatPrice(tradeAction.price, selectedRecord.digits, 0));
            } else {
                final TerminalTrade terminal = Terminal.peekInstance();
                TradePosition position = null;
                if (terminal != null) {
                    position = terminal.tradePositionGet(selectedRecord.symbol, tradeAction.position);
                }

                if (position != null) {
                    sb.append(PeriodFormatter.formatPrice(position.priceOpen, selectedRecord.digits, 3));
                }
            }
            setSubtitle(sb.toString());
        } else {
            setSubtitle(selectedRecord.description);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty symbol list means the fragment is already closing, so the activity and title
        // are not touched.
        if (symbolsAdapter.getCount() == 0) {
            return;
        }

        resetMainActivity();
        updateTitle();
    }

    private void showSymbolPicker() {
        final Activity activity = getActivity();
        if (symbolsAdapter == null || activity == null) {
            return;
        }

        // The popup is anchored to the menu item's view in the activity; picking an entry runs
        // selectSymbol and so applySymbol.
        final View view = activity.findViewById(R.id.order_symbol);
        final ListPopup popup = new ListPopup(activity);
        popup.setSymbols(symbolsAdapter);
        popup.setOnItemClick((idx) -> selectSymbol(idx));
        showPopupAt(popup, view);
    }

    /**
     * Receives trade events (topic 27) while resumed and handles only those whose request id
     * equals the last one returned by tradeRequestSend; 0 there means none is outstanding.
     */
    private final EventListener tradeResultListener = new EventListener() {
        @Override
        public void onEvent(final int action, final int requestId, final Object value) {
            if (requestId != OrderFragment.this.requestId) {
                return;
            }

            // be sure to clean request data
            final TerminalTrade terminal = Terminal.peekInstance();
            // The terminal's stored result for this request is fetched and discarded so it is
            // cleared.
            if (terminal != null) {
                terminal.tradeResultGet(requestId);
            }

            switch (action) {
                // Here 10005 means a TradeResult carrying bid and ask arrived, so it never reaches
                // the text mapping where 10005 is a common error.
                case 10005:
                    onTradeResult((TradeResult) value);
                    break;
                // Codes 10001 and 10008 leave the screen unchanged.
                case 10001:
                case 10008:
                    break;
                case 10002:
                    showRequestAccepted();
                    break;
                case 10003:
                    showRequestInProcess();
                    break;
                // Every other code is treated as final and ends the pending request.
                default:
                    showRequestResult(action);
                    break;
            }
        }
    };

    /**
     * Silently does nothing without a view or a matching id; GONE rather than INVISIBLE lets the
     * layout collapse the row.
     */
    private void setViewVisible(final int viewId, final boolean visible) {
        final View parent = getView();

        if (parent == null) return;

        final View view = parent.findViewById(viewId);
        if (view == null) return;

        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirror of bindListeners, clearing the same listeners and initial-value providers.
     */
    private void unbindListeners() {

        buyButton.setOnClickListener(null);
        sellButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        placeButton.setOnClickListener(null);
        requestButton.setOnClickListener(null);
        modifyButton.setOnClickListener(null);

        stopLossSpinner.setOnValueChangeListener(null);
        stopLossSpinner.setInitValueProvider(null);

        takeProfitSpinner.setOnValueChangeListener(null);
        takeProfitSpinner.setInitValueProvider(null);

        priceSpinner.setOnValueChangeListener(null);
        priceSpinner.setInitValueProvider(null);

        triggerPriceSpinner.setOnValueChangeListener(null);
        triggerPriceSpinner.setInitValueProvider(null);

        deviationSpinner.setOnValueChangeListener(null);
        volumeSpinner.setOnValueChangeListener(null);
        expirationSpinner.setOnItemSelectedListener(null);
        fillPolicySpinner.setOnItemSelectedListener(null);
    }

    /**
     * Decides fill-policy visibility and default for an action. Actions 3 and 4 show the selector
     * and default to its first item (0 if empty). Pending types 2..7 follow the rules below, and
     * modify actions hide it. Any other action hides it and uses fill 0.
     */
    private void updateFillPolicy(final int action, final SymbolInfo symbol) {
        final boolean sell = action == 3;
        final boolean buy = action == 4;
        // The pending test comes before the modify test, so modifying a pending-type order takes
        // this branch and hides the selector.
        final boolean pending = tradeAction.type > 1 &&
                tradeAction.type <= 7;
        final boolean modify = action == 7 || action == 6;

        if (sell || buy) {
            setViewVisible(R.id.fill_policy, true);
            if (fillPolicySpinner.getCount() > 0) {
                tradeAction.fillType = (Integer) fillPolicySpinner.getItemAtPosition(0);
            } else {
                tradeAction.fillType = 0;
            }
        } else if (pending) {
            if (modify) {
                setViewVisible(R.id.fill_policy, false);
            } else {
                if (tradeAction.type == 2 ||
                        tradeAction.type == 3 ||
                        tradeAction.type == 6 ||
                        tradeAction.type == 7) {
                    // For types 2, 3, 6 and 7 on an exec-mode-3 symbol the selector appears only
                    // with more than one choice; a single choice is applied silently. Other exec
                    // modes hide it and keep the current fill type.
                    if (symbol != null &&
                            symbol.tradeExecMode == 3) {
                        if (fillPolicySpinner.getCount() > 1) {
                            setViewVisible(R.id.fill_policy, true);
                        } else {
                            setViewVisible(R.id.fill_policy, false);
                            tradeAction.fillType = (Integer) fillPolicySpinner.getItemAtPosition(0);
                        }
                    } else {
                        setViewVisible(R.id.fill_policy, false);
                    }
                } else {
                    // Types 4 and 5 always use fill code 2 with the selector hidden.
                    tradeAction.fillType = 2;
                    setViewVisible(R.id.fill_policy, false);
                }
            }
        } else if (modify) {
            setViewVisible(R.id.fill_policy, false);
        } else {
            tradeAction.fillType = 0;
            setViewVisible(R.id.fill_policy, false);
        }
    }

    /**
     * Labels the sell and buy buttons. For action 3 each gets a second line with the by-market
     * string in a smaller condensed face, and the close button gets its close-buy-by-market text.
     */
    private void updateButtonLabels() {
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        final Resources resources = context.getResources();
        final Typeface boldCond = FontCache.getTypeface(3, context);
        final Typeface conCond = FontCache.getTypeface(2, context);
        final boolean closeAndReverse = tradeAction.action == 3;
        // 12 is given to DeviceUtils.toPixels to get the size used for the second line.
        final int textSize = (int) DeviceUtils.toPixels(12.0f, resources);
        int start, end;

        SpannableStringBuilder ssb = new SpannableStringBuilder("SELL");
        if (closeAndReverse) {
            ssb.append('\n');
            start = ssb.length();
            // Example with "SELL": after the newline the length is 5, so the bold span covers 0..5
            // and the smaller span starts at 5 and runs to the end.
            ssb.setSpan(new MetaTraderBaseActivity.CustomTypefaceSpan(boldCond), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(resources.getString(R.string.by_market));
            end = ssb.length();
            ssb.setSpan(new MetaTraderBaseActivity.CustomTypefaceSpan(conCond, textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        sellButton.setText(ssb);

        ssb = new SpannableStringBuilder("BUY");
        if (closeAndReverse) {
            ssb.append('\n');
            start = ssb.length();
            ssb.setSpan(new MetaTraderBaseActivity.CustomTypefaceSpan(boldCond), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(resources.getString(R.string.by_market));
            end = ssb.length();
            ssb.setSpan(new MetaTraderBaseActivity.CustomTypefaceSpan(conCond, textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        buyButton.setText(ssb);
        closeButton.setText(closeAndReverse ? R.string.close_buy_by_market : R.string.close);
    }

    /**
     * Only request mode swaps bars: request bar and nav bar are always shown opposite to each
     * other.
     */
    private void setRequestBarVisible(final boolean visible) {
        if (!(tradeAction.action == 1)) {
            return;
        }

        setViewVisible(R.id.request_bar, visible);
        setViewVisible(R.id.nav_bar, !visible);
    }

    /**
     * Opens the date dialog at the action's existing time, or at the default of the current minute
     * plus ten; the default is also the earliest allowed date, and the choice returns to
     * onDateSelected.
     */
    private void showExpirationDialog(final TradeAction tradeAction) {
        final Date expiration = getDefaultExpiration();
        final boolean hasValue = tradeAction != null && tradeAction.timeValue != 0;
        final DateTimePickerDialog dialog = DateTimePickerDialog.newInstance(R.string.expiration, hasValue ? new Date(tradeAction.timeValue) : expiration, tradeAction != null && tradeAction.timeType == 2);
        dialog.setOnDateSelectedListener(this);
        dialog.setMinDate(expiration);
        navigationController.show(dialog);
    }

    /**
     * Shows up to three hints: the stops-level hint when modifying a symbol with a nonzero stops
     * level, the market hint for action 3, and the leverage hint when the terminal reports
     * regulation protection outside modify and close modes.
     */
    private void updateWarningsText(final SymbolInfo info) {
        final TerminalTrade terminal = Terminal.peekInstance();
        final View view = getView();
        if (view == null || tradeAction == null) {
            return;
        }

        final boolean modify = tradeAction.action == 7 || tradeAction.action == 6;
        final boolean modifyPosition = actionMode == 1;
        final boolean marketEquals = tradeAction.action == 3;
        final boolean leverage = terminal != null && terminal.tradeRegulationProtect();

        TextView txt = view.findViewById(R.id.modify_hint);
        boolean visible = false;
        if (txt != null) {
            if (info == null || info.tradeStopsLevel == 0 || !modify) {
                setViewVisible(R.id.modify_hint, false);
            } else {
                txt.setText(getString(R.string.sltp_mode_hint, info.tradeStopsLevel));
                setViewVisible(R.id.modify_hint, true);
                visible = true;
            }
        }

        // The warnings row is shown if the modify hint was set, the action is 3, or regulation
        // protection is on.
        visible |= marketEquals;
        setViewVisible(R.id.market_hint, marketEquals);

        visible |= leverage;
        txt = view.findViewById(R.id.leverage_hint);
        if (txt != null && selectedRecord != null && leverage && !modify && !modifyPosition) {
            txt.setText(getString(R.string.trade_leverage_regulation, selectedRecord.symbol));
            setViewVisible(R.id.leverage_hint, true);
        } else {
            setViewVisible(R.id.leverage_hint, false);
        }

        setViewVisible(R.id.warnings_row, visible);
    }

    /**
     * Labels the close button with the profit or loss of the part being closed. It acts only when
     * validatedAction is 2, 3 or 4 and the terminal has the position.
     */
    private void updateCloseButtonText() {
        final Context context = getActivity();
        final Resources resources = context != null ? context.getResources() : null;
        final TerminalTrade terminal = Terminal.peekInstance();
        if (closeButton == null || terminal == null || resources == null) {
            return;
        }

        if (!isPendingAction(validatedAction)) {
            return;
        }

        final TradePosition position = terminal.tradePositionGet(tradeAction.symbol, tradeAction.position);
        if (position == null) {
            return;
        }

        try {
            // Profit is scaled to the chosen volume: a position of volume 200 with profit 50
            // closed at 100 gives 25.
            double profit = position.volume != volumeSpinner.getValue() ? (position.profit * volumeSpinner.getValue() / position.volume) : position.profit;
            final SpannableStringBuilder out = new SpannableStringBuilder();
            String format;
            int color;
            // The wording and color depend on the whole position's profit: above 0 uses the profit
            // text in blue, zero or below the loss text in red.
            if (position.profit > 0) {
                format = resources.getString(R.string.close_with_profit);
                color = resources.getColor(R.color.trade_blue);
            } else {
                format = resources.getString(R.string.close_with_loss);
                color = resources.getColor(R.color.trade_red);
            }

            final int prefixIndex;
            // The "%1f" placeholder is replaced by hand so the span can color just the amount; its
            // length of 3 is skipped. Without the placeholder the plain close text is used.
            prefixIndex = format.indexOf("%1f");
            if (prefixIndex >= 0) {
                final String profitString = PeriodFormatter.formatMoney(profit, position.digitsCurrency);
                out.append(format.substring(0, prefixIndex));
                out.append(profitString);
                out.append(format.substring(prefixIndex + 3));
                out.setSpan(new ForegroundColorSpan(color), prefixIndex, profitString.length() + prefixIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                closeButton.setText(out);
            } else {
                closeButton.setText(R.string.close);
            }

        } catch (final NullPointerException ex) {
            // Any NullPointerException while building the label falls back to the plain close
            // text.
            closeButton.setText(R.string.close);
        }
    }

    /**
     * Builds the argument Bundle this fragment reads: symbol name, the action under
     * "trade_transaction", the parent fragment id and the mode code. One of the for* methods must
     * run before build, since build reads the symbol and switches on the mode.
     */
    public static class Builder {

        /**
         * Mapped by build to codes OPEN 0, CLOSE 1, MODIFY 4 and COPY 5, the same codes used by
         * actionMode and getScreenName.
         */
        private enum Mode {
            OPEN, MODIFY, CLOSE, COPY
        }

        private TradeAction tradeAction;
        private Mode mode;
        /**
         * Stays 0 unless setParentFragment is called.
         */
        private int parentFragment;

        public Builder() {
            tradeAction = null;
            mode = null;
        }

        public Bundle build() {
            final Bundle bundle = new Bundle();
            bundle.putString("symbol", tradeAction.symbol);
            bundle.putParcelable("trade_transaction", tradeAction);
            bundle.putInt("parent_fragment", parentFragment);
            switch (mode) {
                case OPEN:
                    bundle.putInt("action", 0);
                    break;
                case CLOSE:
                    bundle.putInt("action", 1);
                    break;
                case MODIFY:
                    bundle.putInt("action", 4);
                    break;
                case COPY:
                    bundle.putInt("action", 5);
                    break;
            }
            return bundle;
        }

        /**
         * The close, copy and modify variants store the caller's action object itself, not a copy.
         */
        public Builder forClose(final TradeAction action) {
            tradeAction = action;
            mode = Mode.CLOSE;
            return this;
        }

        public Builder forCopy(final TradeAction action) {
            tradeAction = action;
            mode = Mode.COPY;
            return this;
        }

        public Builder forModify(final TradeAction action) {
            tradeAction = action;
            mode = Mode.MODIFY;
            return this;
        }

        /**
         * Creates a new action with action code 6, the symbol and volume, and takes stop loss and
         * take profit from the position when one is given.
         */
        public Builder forOpen(final String symbol, final long volume, final TradePosition position) {
            tradeAction = new TradeAction();
            tradeAction.action = 6;
            tradeAction.symbol = symbol;
            tradeAction.volume = volume;
            if (position != null) {
                tradeAction.sl = position.sl;
                tradeAction.tp = position.tp;
            }
            mode = Mode.OPEN;
            return this;
        }

        public Builder setParentFragment(final int parentFragment) {
            this.parentFragment = parentFragment;
            return this;
        }
    }
}
