/*
 * Base screen for entering a trade. On view creation it builds the working TradeAction from the
 * fragment arguments, either a passed "trade_transaction" parcel or a symbol plus volume saved in
 * Settings, and binds the SelectedRecord for that symbol; if no record is found it navigates to
 * the accounts screen. While resumed it listens on Publisher channel 19, and a matching event
 * refreshes the record, adds a tick to the chart and calls onSelectedChanged. submitTrade clears
 * limits, saves defaults, writes the action back into the arguments and opens the order-send
 * screen. navigator must be assigned, as BaseTradeBinder does, before onViewCreated or submitTrade
 * runs.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.widgets.TickChartView;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.NavigationController2;
import unnamed.ReferralApi;

public abstract class AbstractTradeFragment extends HiltAbstractTradeFragment
    implements EventListener {

    /**
     * Working action that the screen edits. loadTradeState replaces it on every view creation, and
     * it is handed to the tick chart.
     */
    protected TradeAction tradeAction;
    /**
     * Quote record for the action's symbol. While it is null, onEvent ignores every event, and
     * loadTradeState reports failure.
     */
    protected SelectedRecord selectedRecord;

    /**
     * Stays null when the layout has no R.id.tick_chart, so every use checks for null first.
     */
    private TickChartView tickChartView = null;
    private View quotesView = null;

    /**
     * Package-private so BaseTradeBinder can assign it from outside the class hierarchy.
     */
    NavigationController2 navigator;


    /**
     * Both constructors pass the fixed value 2 to the base constructor; the second also forwards
     * delegateToParent.
     */
    public AbstractTradeFragment() {
        super(2);
    }

    public AbstractTradeFragment(boolean delegateToParent) {
        super(2, delegateToParent);
    }

    protected void invalidateChart() {
        if (tickChartView != null) {
            tickChartView.invalidate();
        }
    }

    /**
     * Sends action codes 1 to 4 to the matching clearer. Any other code, a null action or a
     * missing terminal leaves sl and tp untouched.
     */
    protected static void clearLimitsForAction(TradeAction action) {
        if (action == null) {
            return;
        }

        final Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }

        TradePosition position = null;
        // The position is looked up only when hedging is not allowed. On a hedging account it
        // stays null, and each clearer returns at its null check, so the limits are kept.
        if (!terminal.tradeAllowedHedge()) {
            position = terminal.tradePositionGet(action.symbol, action.position);
        }

        switch (action.action) {
            case 4:
                clearCloseLimits(action, terminal, position);
                break;
            case 3:
                clearPartialCloseLimits(action, terminal, position);
                break;
            case 1:
                clearPositionLimits(action, terminal, position);
                break;
            case 2:
                clearReverseLimits(action, terminal, position);
                break;
            default:
                break;
        }
    }

    /**
     * Zeroes tp and sl in two cases. The first is an exact full-volume close. The second is a
     * position whose action equals the flipped type, a volume at least the position's, and limits
     * exactly equal to the position's. Example: a position with action 1, volume 5 and sl 1.20,
     * against an action with type 0, volume 7 and sl 1.20, flips to 1, meets 7 >= 5 and is
     * cleared; an sl of 1.21 would be kept.
     */
    protected static void clearCloseLimits(
        TradeAction action, Terminal terminal, TradePosition position) {
        if (action == null || terminal == null || position == null) {
            return;
        }

        long action_volume = action.volume;
        long position_volume = position.volume;

        // full close
        if (action_volume == position_volume) {
            action.tp = 0.0;
            action.sl = 0.0;
        }

        // position in the opposite direction with unchanged limits
        final int action_type = action.type == 0 ? 1 : 0;
        if (position.action == action_type && (action_volume >= position_volume) &&
            action.sl == position.sl && action.tp == position.tp) {
            action.tp = 0.0;
            action.sl = 0.0;
        }
    }

    /**
     * Unlike the close variant, this returns early unless the position has a non-zero volume and
     * an action equal to the flipped type, so both clears require that opposing match. Example: a
     * position with volume 5 and an action of type 0: volume 5 clears; volume 8 with unchanged sl
     * and tp clears; volume 8 with a new sl or volume 3 keeps the limits.
     */
    protected static void clearReverseLimits(
        TradeAction action, Terminal terminal, TradePosition position) {
        if (action == null || terminal == null || position == null) {
            return;
        }
        final int action_type = action.type == 0 ? 1 : 0;
        long position_volume = position.volume;
        if (position_volume == 0 || position.action != action_type) {
            return;
        }

        // full close
        long action_volume = action.volume;
        if (action_volume == position_volume) {
            action.tp = 0.0;
            action.sl = 0.0;
        }

        // reverse
        if (action_volume > position_volume &&
            action.sl == position.sl && action.tp == position.tp) {
            action.tp = 0.0;
            action.sl = 0.0;
        }
    }

    /**
     * Applies the same two checks as clearCloseLimits, including a full-volume clear that does not
     * look at direction.
     */
    protected static void clearPartialCloseLimits(
        TradeAction action, Terminal terminal, TradePosition position) {
        if (action == null || terminal == null || position == null) {
            return;
        }

        long action_volume = action.volume;
        long position_volume = position.volume;

        // full close
        if (action_volume == position_volume) {
            action.tp = 0.0;
            action.sl = 0.0;
        }

        // position in the opposite direction with unchanged limits
        final int action_type = action.type == 0 ? 1 : 0;
        if (position.action == action_type && (action_volume >= position_volume) &&
            action.sl == position.sl && action.tp == position.tp) {
            action.tp = 0.0;
            action.sl = 0.0;
        }
    }

    /**
     * Applies the same early return and the same two checks as clearReverseLimits.
     */
    protected static void clearPositionLimits(
        TradeAction action, Terminal terminal, TradePosition position) {
        if (action == null || terminal == null || position == null) {
            return;
        }
        final int action_type = action.type == 0 ? 1 : 0;
        long position_volume = position.volume;
        if (position_volume == 0 || position.action != action_type) {
            return;
        }

        // full close
        long action_volume = action.volume;
        if (action_volume == position_volume) {
            action.tp = 0.0;
            action.sl = 0.0;
        }

        // reverse
        if (action_volume > position_volume &&
            action.sl == position.sl && action.tp == position.tp) {
            action.tp = 0.0;
            action.sl = 0.0;
        }
    }

    /**
     * Only phones change: landscape hides the chart and shows the spacing view, portrait does the
     * opposite. Tablets keep their layout.
     */
    protected void updateOrientationViews() {
        boolean isLandscape = false;
        try {
            isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (IllegalStateException ex) {
            Journal.add("Charts", "get screen orientation failed [" + ex.getMessage() + "]");
        }
        View root = getView();
        // Before the view exists, root is null, so only the chart visibility can change.
        View spacing = root == null ? null : root.findViewById(R.id.spacing);
        if (!DeviceUtils.isTablet()) {
            if (tickChartView != null) {
                tickChartView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            }
            if (spacing != null) {
                spacing.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        quotesView = v.findViewById(R.id.quotes);
        // Navigating away does not stop this method: the chart binding and the orientation update
        // still run afterwards.
        if (!loadTradeState(getArguments())) {
            navigator.navigate(R.id.content, R.id.nav_accounts, null);
        }
        // The chart is bound after loadTradeState so that it receives the action just loaded.
        tickChartView = v.findViewById(R.id.tick_chart);
        if (tickChartView != null) {
            tickChartView.setTradeParams(tradeAction);
        }
        updateOrientationViews();
    }
    /**
     * Load trade state.
     *
     * @param args Trade state.
     * @return true - if trade state was loaded successfully.
     */
    protected boolean loadTradeState(final Bundle args) {
        // An early false return leaves tradeAction and selectedRecord as they were.
        if (args == null) {
            return false;
        }

        final Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return false;
        }

        String symbol = null;
        if (args.containsKey("trade_transaction")) {
            // submitTrade writes the submitted action under this key into the parent arguments, so
            // recreating the view restores the last submitted action.
            tradeAction = ((TradeAction)((TradeAction) args.getParcelable("trade_transaction")).clone());
            symbol = tradeAction.symbol;

        } else {
            tradeAction = new TradeAction();
            tradeAction.symbol = args.getString("symbol");
            if (tradeAction.symbol == null) {
                // With no symbol argument, the symbol of the selected history chart is used, but
                // tradeAction.symbol stays null until a record supplies it.
                symbol = terminal.historyChartSymbol(terminal.historySelectedChart());
            } else {
                symbol = tradeAction.symbol;
            }

            // Takes the volume submitTrade last saved; the literal default applies only when
            // nothing has been saved.
            if (tradeAction.volume <= 0) {
                tradeAction.volume = Settings.getLong("Trade.Volume", 100000000L);
            }
        }

        // On a match, the action takes the record's own symbol string.
        selectedRecord = terminal.selectedGet(symbol);
        if (selectedRecord != null) {
            tradeAction.symbol = selectedRecord.symbol;
        }

        // Falls back to the first selected record. If the list is empty or selectedGet fails,
        // selectedRecord stays null and the method returns false.
        if (selectedRecord == null || tradeAction.symbol == null) {
            final List<SelectedRecord> selected = new ArrayList<>();
            if (terminal.selectedGet(selected)) {
                selectedRecord = selected.size() > 0 ? selected.get(0) : null;
                if (selectedRecord != null) {
                    tradeAction.symbol = selectedRecord.symbol;
                }
            }
        }
        // load settings
        tradeAction.deviation = Settings.getInt("Trade.Deviation", 0);

        // Success depends only on finding a record; a null symbol on the action does not cause
        // failure.
        return selectedRecord != null;
    }

    @Override
    public void onEvent(
        final int    the_event,
        final int    param,
        final Object object) {
        final TerminalSelected terminal = Terminal.peekInstance();
        if (terminal != null && selectedRecord != null) {
            // The event code is matched against the record id, and onSelectedChanged runs only
            // when selectedUpdate reports a change.
            if (the_event == selectedRecord.id && terminal.selectedUpdate(selectedRecord)) {
                if (tickChartView != null) {
                    tickChartView.addTick(selectedRecord);
                }
                onSelectedChanged();
            }
            // The quotes view is redrawn on every event while a terminal and a record exist,
            // matching or not.
            if (quotesView != null) {
                quotesView.invalidate();
            }
        }
    }

    /**
     * Empty hook for subclasses; it is called after each successful quote update.
     */
    protected void onSelectedChanged() {};

    /**
     * Submit new trade order.
     *
     * @param action New trade action.
     */
    protected void submitTrade(TradeAction action) {
        // A null action closes this screen through navigationController instead of submitting.
        if (action == null) {
            navigationController.close(this);
            return;
        }

        // Limits are cleared before anything is saved or copied, so both stored copies carry the
        // cleared values.
        clearLimitsForAction(action);

        Settings.setString("Trade.Symbol", action.symbol);

        // Volume is remembered only for non-close actions with a non-zero volume and an action
        // code other than 6 or 7, the codes PositionEditHandler and PendingOrderHandler set.
        // loadTradeState uses it as the next default volume.
        if (action.volume != 0 && !action.isClose()) {
            switch(action.action) {
                case 6:
                case 7:
                    break;
                default:
                    Settings.setLong("Trade.Volume", action.volume);
                    break;
            }
        }

        Settings.setInt("Trade.Deviation", (int) action.deviation);

        // The next screen receives a clone, while the parent arguments keep the action itself and
        // lend their "parent_fragment" value, which Bundle.getInt returns as 0 when absent.
        // Without parent arguments, nothing is written back.
        final Bundle args = new Bundle();
        final Bundle parent_args = getArguments();
        args.putParcelable("trade_transaction", (TradeAction) action.clone());
        if (parent_args != null) {
            args.putInt("parent_fragment", parent_args.getInt("parent_fragment"));
            parent_args.putParcelable("trade_transaction", action);
            setArguments(parent_args);
        }

        // Reported only while a terminal instance exists: closes send "close", type 0 sends "buy",
        // type 1 sends "sell", and any other type sends nothing.
        final Terminal terminal = Terminal.peekInstance();
        if (terminal != null) {
            if (action.isClose()) {
                ReferralApi.sendEvent("close", getScreenName());
            } else {
                switch (action.type) {
                    case 0:
                        ReferralApi.sendEvent("buy", getScreenName());
                        break;
                    case 1:
                        ReferralApi.sendEvent("sell", getScreenName());
                        break;
                }
            }
        }

        // Navigation happens whether or not the event was reported.
        navigator.navigate(R.id.content, R.id.nav_order_send, args);
    }

    /**
     * Does nothing without a chart; otherwise it points the chart at the symbol id and then seeds
     * it with the current record's tick.
     */
    protected void applySymbolInfo(SymbolInfo info) {
        if (tickChartView == null) {
            return;
        }
        tickChartView.setCurrentSymbol(info.id);
        tickChartView.addTick(selectedRecord);
    }

    protected void tagQuotesView(SelectedRecord tag) {
        if (quotesView != null) {
            quotesView.setTag(tag);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies chart and spacing visibility for the new orientation.
        updateOrientationViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing on pause and subscribing on resume means onEvent runs only while the
        // screen is resumed.
        Publisher.unsubscribe(19, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Publisher.subscribe(19, this);
    }

}
