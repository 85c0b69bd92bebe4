/*
 * Shows a read-only table of properties for one trading symbol, whose id comes from the fragment
 * arguments. onViewCreated calls loadFromArguments, which posts a job that clears the info
 * container and calls loadSymbol; that starts an AsyncTask which reads the record off the UI
 * thread and hands it to showSymbolInfo. showSymbolInfo fills sections through an InfoTableBuilder
 * that has this fragment as its listener, then appends account margin, session and spread sections
 * by inflating rows directly. The symbol's name, description and page URI are stored in fields, so
 * that onResume can restore the toolbar text and the options menu can offer the symbol's web page.
 */
package net.syronix.metatrader5.ui.symbols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSpreads;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.ConGroupRecord;
import net.syronix.metatrader5.types.SpreadsInfo;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;

import unnamed.AccountMarginSectionBuilder;
import unnamed.IndustryNames;
import unnamed.InfoGroup;
import unnamed.InfoItem;
import unnamed.InfoRow;
import unnamed.InfoSection;
import unnamed.InfoTableBuilder;
import unnamed.LocaleFormatter;
import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;
import unnamed.SectorNames;

/**
 * Fragment with information about chosen symbol. Parameters are taken from 'symbol_id' extra
 */
public class SymbolInfoFragment extends BaseToolbarFragment implements InfoTableBuilder.InfoTableListener {
    /**
     * Container found under R.id.info; renderSections appends the account margin section to it,
     * and the posted load job empties it before each load.
     */
    private LinearLayout infoLayout;
    /**
     * Kept with symbolDescription so onResume can re-apply the toolbar title; both stay null until
     * a record has been shown.
     */
    private String symbolName;
    private String symbolDescription;
    /**
     * Set in showSymbolInfo and read by addMenuItems and onOptionsItemSelected; while null, the
     * menu has no page item.
     */
    private Uri pageUri;

    public SymbolInfoFragment() {
        super(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_symbol_info, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Must be assigned before loadFromArguments, because the posted job clears this layout
        // before loading.
        infoLayout = (LinearLayout) v.findViewById(R.id.info);

        loadFromArguments();
    }

    /**
     * Load arguments from the Fragment.getArguments
     */
    private void loadFromArguments() {
        resetMainActivity();

        Bundle arg = getArguments();
        if (arg != null) {
            // -1 is the marker for a missing id; any other value, including 0, is loaded.
            final long symbolId = arg.getLong("symbol_id", -1);
            if (symbolId != -1) {
                // The Handler is bound to the looper of the thread running onViewCreated, so the
                // clear-and-load job runs as a later message instead of inside view creation.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Remove all old data
                            if (infoLayout != null)
                                infoLayout.removeAllViews();

                            // A BadTokenException here means the window is gone, so it is
                            // swallowed and nothing is shown.
                            loadSymbol(symbolId);
                        } catch (WindowManager.BadTokenException e) {
                            // fragment is no longer valid
                        }
                    }
                });
                // Returning here skips the goBack below, which is only for arguments with no
                // usable id.
                return;
            }
        }
        // With no arguments or no symbol_id, the fragment leaves itself instead of showing an
        // empty table.
        navigator.goBack(this);
    }

    /**
     * Set title and subtitle
     *
     * @param title    New title
     * @param subtitle New subtitle
     */
    private void setTitleAndSubtitle(String title, String subtitle) {
        // Empty or null text leaves the current toolbar text as it is, so onResume before any load
        // changes nothing.
        if (!TextUtils.isEmpty(title))
            setTitle2(title);
        if (!TextUtils.isEmpty(subtitle))
            setSubtitle(subtitle);
    }

    /**
     * Has no effect until the view exists or when the layout has no progress view; showSymbolInfo
     * hides the same view once data arrives.
     */
    private void showProgress() {
        View v = getView();
        if (v == null)
            return;
        View progress = v.findViewById(R.id.progress);
        if (progress != null)
            progress.setVisibility(View.VISIBLE);
    }

    /**
     * Asynchronous data loader task
     */
    private class SymbolInfoLoader extends AsyncTask<Long, Void, SymbolInfo> {
        @Override
        protected void onPreExecute() {
            try {
                showProgress();
            } catch (WindowManager.BadTokenException e) {
                // fragment is no longer valid
            }
        }

        @Override
        protected SymbolInfo doInBackground(Long... args) {
            // Terminal is assigned to TerminalSymbols here, and a null instance or a wrong
            // argument count yields a null result, which onPostExecute ignores.
            TerminalSymbols api = Terminal.peekInstance();
            if (api == null || args == null || args.length != 1)
                return null;
            // Runs on the background thread, so the lookup does not block the UI; only the single
            // id passed to execute is used.
            return api.symbolsInfo(args[0]);
        }

        @Override
        protected void onPostExecute(SymbolInfo result) {
            Activity activity = getActivity();
            // If the activity is gone or finishing, or no record was found, nothing is drawn and
            // the progress view stays visible.
            if (activity == null || activity.isFinishing() || result == null)
                return;

            try {
                showSymbolInfo(result);
            } catch (WindowManager.BadTokenException e) {
                // fragment is no longer valid
            }
        }
    }

    /**
     * Load and show symbol info
     *
     * @param id Symbol id
     */
    public void loadSymbol(long id) {
        // A detached fragment has no host to show results in, so no task is started.
        if (isDetached())
            return;
        SymbolInfoLoader task = new SymbolInfoLoader();
        // Results come back through onPostExecute on the UI thread, which is where showSymbolInfo
        // touches views.
        task.execute(id);
    }

    /**
     * Show symbol info on layout
     *
     * @param symbol SymbolInfo record
     */
    private void showSymbolInfo(SymbolInfo symbol) {
        View v = getView();
        if (v == null || symbol == null)
            return;

        // Stored before the title is set so that a later onResume can show the same text again.
        symbolName = symbol.symbol;
        symbolDescription = symbol.description;
        setTitleAndSubtitle(symbolName, symbolDescription);
        pageUri = Uri.parse(symbol.page);
        // pageUri has just changed, so the menu is rebuilt and addMenuItems can add or omit the page item.
        updateOptionsMenu();

        View progress = v.findViewById(R.id.progress);
        if (progress != null)
            progress.setVisibility(View.GONE);

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // This is the same R.id.info view as infoLayout, so builder sections and the account
        // margin section land in one container.
        ViewGroup info = (ViewGroup) v.findViewById(R.id.info);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this fragment as the listener connects the builder to the fragment's addTitle
        // and addLine overrides.
        InfoTableBuilder builder = new InfoTableBuilder(activity, inflater, this);

        // The row calls that follow take no parent view, so where they land depends on the section
        // most recently opened in the builder.
        builder.addSection(R.string.info, info, R.id.symbol_info_properties);
        builder.addOptionalRow(R.string.isin, symbol.isin, R.id.isin);
        builder.addOptionalRow(R.string.category, symbol.category, R.id.category);
        builder.addOptionalRow(R.string.exchange, symbol.exchange, R.id.exchange);
        builder.addOptionalRow(R.string.sector, SectorNames.getName(symbol.sector), R.id.sector);
        builder.addOptionalRow(R.string.industry, IndustryNames.getName(symbol.industry), R.id.industry);
        builder.addOptionalRow(R.string.country, LocaleFormatter.getCountryName(symbol.country), R.id.country);
        builder.addRow(R.string.digits, String.valueOf(symbol.digits), R.id.digits);
        builder.addRow(R.string.contract_size, PeriodFormatter.formatDouble(symbol.tradeContractSize, 8, true), R.id.contract_size);
        // Collateral symbols skip the spread, stops level and margin currency rows.
        if (!symbol.isCollateral()) {
            // Show spread fields for non collaterals
            String spread;
            // A fixed spread is shown as a number adjusted by spreadDiff, unless spreadDiff is
            // Integer.MAX_VALUE; for example, tradeSpread 15 and spreadDiff 3 give "18". A value
            // of zero or below shows the floating-spread text.
            if (symbol.tradeSpread > 0) {
                if (symbol.spreadDiff != Integer.MAX_VALUE) {
                    spread = String.valueOf(symbol.tradeSpread + symbol.spreadDiff);
                } else {
                    spread = String.valueOf(symbol.tradeSpread);
                }
            } else {
                spread = activity.getString(R.string.floating);
            }
            builder.addRow(R.string.spread, spread, R.id.spread);
            builder.addRow(R.string.stops_levels, String.valueOf(symbol.tradeStopsLevel), R.id.stops_levels);
            builder.addRow(R.string.currency_margin, symbol.currencyMargin, R.id.currency_margin);
        }
        builder.addRow(R.string.currency_profit, symbol.currencyProfit, R.id.currency_profit);

        // Calc mode
        builder.addResourceRow(R.string.calc_mode, symbol.getCalcMode(), R.id.calc_mode);

        // Basis symbol
        if (symbol.isFuture() || symbol.isOption()) {
            builder.addOptionalRow(R.string.basis, symbol.basis, R.id.basis);
        }
        if (symbol.isOption()) {
            // Option type
            builder.addResourceRow(R.string.option_type, symbol.getOptionType(), R.id.option_type);

            // Option style
            builder.addResourceRow(R.string.option_mode, symbol.getOptionMode(), R.id.option_mode);

            // Strike price
            builder.addRow(R.string.strike_price, PeriodFormatter.formatPrice(symbol.tradePriceStrike, symbol.digits), R.id.strike_price);
        }

        if (symbol.isCollateral()) {
            // Collateral symbol
            // Rate liquidity, used for collaterals
            builder.addRow(R.string.rate_liquidity, String.valueOf(symbol.marginLiquidity), R.id.rate_liquidity);
            // Collateral trade mode
            builder.addRow(R.string.trade, activity.getString(symbol.getTradeMode()), R.id.trade);
        } else {
            // Trade symbol
            if (!symbol.isForex()) {
                builder.addRow(R.string.tick_size, PeriodFormatter.formatFixed(symbol.tradeTickSize, symbol.digits), R.id.tick_size);
                builder.addRow(R.string.tick_value, PeriodFormatter.formatPrice(symbol.tradeTickValue, 8), R.id.tick_value);
            }

            // Trade calc mode
            if (symbol.tradeCalcMode != 34) {
                if (symbol.marginInitial > 0) {
                    builder.addRow(R.string.margin_initial, PeriodFormatter.formatPrice(symbol.marginInitial, 8), R.id.margin_initial);
                }
                if (symbol.marginMaintenance > 0) {
                    builder.addRow(R.string.margin_maintenance, PeriodFormatter.formatPrice(symbol.marginMaintenance, 8), R.id.margin_maintenance);
                }
            } else {
                if (symbol.marginInitial > 0) {
                    builder.addRow(R.string.margin_initial_buy, PeriodFormatter.formatPrice(symbol.marginInitial, 8), R.id.margin_initial_buy);
                }
                if (symbol.marginMaintenance > 0) {
                    builder.addRow(R.string.margin_initial_sell, PeriodFormatter.formatPrice(symbol.marginMaintenance, 8), R.id.margin_initial_sell);
                }
            }

            // This Terminal reference is also passed to addAccountMarginRows below and may be
            // null, in which case no hedged row is added.
            Terminal terminal = Terminal.peekInstance();
            if (terminal != null && terminal.tradeAllowedHedge()) {
                // When bit 4 of marginFlags is set, a fixed text replaces the numeric hedged
                // margin; otherwise a number is shown only if it is positive.
                if ((symbol.marginFlags & 4) != 0) {
                    builder.addRow(R.string.margin_hedged, activity.getString(R.string.margin_hedged_large_leg),
                            R.id.margin_hedged);
                } else if (symbol.marginHedged > 0) {
                    builder.addRow(R.string.margin_hedged, PeriodFormatter.formatPrice(symbol.marginHedged, 8), R.id.margin_hedged);
                }
            }

            builder.addRow(R.string.trade, activity.getString(symbol.getTradeMode()), R.id.trade);

            // show order execution type only not disabled trading
            if (symbol.tradeMode > 0) {
                builder.addRow(R.string.execution, symbol.getExecution(activity), R.id.execution);
                builder.addRow(R.string.gtc_mode, symbol.getGTCMode(activity), R.id.gtc_mode);
                builder.addRow(R.string.fill_policy, symbol.getFillMode(activity), R.id.fill_policy);
                builder.addRow(R.string.expiration_prop, symbol.getExpiration(activity), R.id.expiration_prop);
                builder.addRow(R.string.order_prop, symbol.getOrders(activity), R.id.order_prop);

                builder.addRow(R.string.volume_min, PeriodFormatter.formatVolume(symbol.volumeMin, false, true), R.id.volume_min);
                builder.addRow(R.string.volume_max, PeriodFormatter.formatVolume(symbol.volumeMax, false, true), R.id.volume_max);
                builder.addRow(R.string.volume_step, PeriodFormatter.formatVolume(symbol.volumeStep, false, true), R.id.volume_step);
                if (symbol.volumeLimit > 0) {
                    builder.addRow(R.string.volume_limit, PeriodFormatter.formatLimit(symbol.volumeLimit, false), R.id.volume_limit);
                }
            }

            // Start time, expiration time, face value and accrued interest each appear only when
            // positive.
            if (symbol.timeStart > 0) {
                builder.addRow(R.string.time_start, PeriodFormatter.formatTime(symbol.timeStart), R.id.time_start);
            }
            if (symbol.timeExpiration > 0) {
                builder.addRow(R.string.time_expiration, PeriodFormatter.formatTime(symbol.timeExpiration), R.id.time_expiration);
            }
            if (symbol.tradeFaceValue > 0) {
                builder.addRow(R.string.face_value, PeriodFormatter.formatFixed(symbol.tradeFaceValue, symbol.currencyBaseDigits), R.id.face_value);
            }
            if (symbol.tradeAccruedInterest > 0) {
                builder.addRow(R.string.accrued_interest,
                        PeriodFormatter.formatFixed(symbol.tradeAccruedInterest, symbol.currencyBaseDigits),
                        R.id.accrued_interest);
            }
            // Computed once because it controls both the swap rows here and the swap rates section
            // further down.
            boolean swaps = symbol.swapMode > 0;
            if (swaps) {
                builder.addRow(R.string.swapmode, getSwapModeText(symbol, requireContext()), R.id.swapmode);
                builder.addRow(R.string.swap_long, PeriodFormatter.formatDouble(symbol.swapLong, 8, true), R.id.swap_long);
                builder.addRow(R.string.swap_short, PeriodFormatter.formatDouble(symbol.swapShort, 8, true), R.id.swap_short);
            }

            // Subscription delay
            int subs_level = symbol.subsLevel;
            int subs_delay = symbol.ticksSubsDelay;
            // Level 0 inserts ticksSubsDelay into the delayed-level format string; levels 1 and 2
            // use fixed texts, and any other level adds no subscription row.
            switch (subs_level) {
                case 0:
                    builder.addRow(R.string.subscription, String.format(activity.getString(R.string.level_delayed), subs_delay), R.id.subscription);
                    break;
                case 1:
                    builder.addRow(R.string.subscription, getString(R.string.level_realtime1), R.id.subscription);
                    break;
                case 2:
                    builder.addRow(R.string.subscription, getString(R.string.level_realtime2), R.id.subscription);
                    break;
            }

            // Swap rates
            if (swaps) {
                // The swap rates section is opened lazily on the first non-zero rate, so a symbol
                // whose seven rates are all zero gets no section.
                boolean header = false;
                int day_ids[] = {
                        R.string.sunday,
                        R.string.monday,
                        R.string.tuesday,
                        R.string.wednesday,
                        R.string.thursday,
                        R.string.friday,
                        R.string.saturday,
                        R.string.disabled
                };
                double[] rates = symbol.swapRates;
                // Index i runs over the seven days from Sunday (0) to Saturday (6), in step with
                // rates[i].
                for (int i = 0; i < 7; i++) {
                    int day = day_ids[i];
                    String weekDay = activity.getString(day);
                    double value = rates[i];
                    if (value != 0) {
                        if (!header) {
                            builder.addSection(R.string.swap_rates, info, R.id.symbol_info_swap_rates);
                            header = true;
                        }
                        builder.addRow(day, PeriodFormatter.formatDouble(value, 8, true), R.id.day);
                    }
                }
            }
            // Appended to infoLayout, so this section follows whatever the builder has added so
            // far.
            addAccountMarginRows(terminal, symbol, inflater);

            // Margin rates
            builder.addSection(R.string.margin_rates, info, R.id.symbol_info_margin_rate);
            // orderTypes and orderLabels are parallel arrays, and entry i of each belongs to the
            // same order type.
            int[] orderTypes = {
                    R.string.rates_market_buy,
                    R.string.rates_market_sell,
                    R.string.rates_buy_limit,
                    R.string.rates_sell_limit,
                    R.string.rates_buy_stop,
                    R.string.rates_sell_stop,
                    R.string.rates_buy_stop_limit,
                    R.string.rates_sell_stop_limit
            };
            int[] orderLabels = {
                    R.id.rates_market_buy, R.id.rates_market_sell, R.id.rates_buy_limit, R.id.rates_sell_limit,
                    R.id.rates_buy_stop, R.id.rates_sell_stop, R.id.rates_buy_stop_limit, R.id.rates_sell_stop_limit
            };

            // Each row shows "initial/maintenance" for one order type. If either rate array has no
            // entry at index i, the caught exception drops only that row and the loop goes on.
            for (int i = 0; i < 8; i++) {
                try {
                    String initial = PeriodFormatter.formatRate(symbol.marginRatesInitial[i], 7, 0);
                    String maintenance = PeriodFormatter.formatRate(symbol.marginRatesMaintenance[i], 7, 0);
                    builder.addRow(orderTypes[i], initial + "/" + maintenance, orderLabels[i]);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }

        // Sessions and spreads are added for every symbol kind, after all other sections.
        addSessions(info, inflater, symbol);

        addSpreads(info, inflater, symbol);
    }

    /**
     * Adds no section when there is no terminal, no current account or no group for that account.
     */
    private void addAccountMarginRows(Terminal terminal, SymbolInfo symbol, LayoutInflater inflater) {
        AccountRecord accountRecord = AccountsBase.getInstance().accountCurrent();
        ConGroupRecord group = null;
        if (terminal != null && accountRecord != null) {
            group = terminal.getConGroupForAccount(accountRecord);
        }
        if (group == null) {
            return;
        }

        AccountMarginSectionBuilder builder = new AccountMarginSectionBuilder(symbol, group);
        // requireContext throws if the fragment is no longer attached; AccountMarginSectionBuilder
        // decides the section's contents.
        renderSections(builder.build(requireContext()), inflater);

    }

    /**
     * An empty or null section draws nothing, not even a title.
     */
    private void renderSections(InfoSection section, LayoutInflater inflater) {
        if (section == null || inflater == null || section.getItems().isEmpty()) {
            return;
        }

        // If addTitle returns null (for example when the title is null), the addSubtitle and
        // addLine calls below get a null parent and return without adding views.
        ViewGroup root = addTitle(infoLayout, inflater, section.getTitle(), section.getId());
        for (InfoItem node : section.getItems()) {
            // Items are either groups, drawn as a subtitle followed by their rows, or single rows
            // placed straight under the title; items of any other type are skipped.
            if (node instanceof InfoGroup) {
                InfoGroup group = (InfoGroup) node;
                ViewGroup subtitleLayout = addSubtitle(root, inflater, group.getTitle(), group.getId());
                for (InfoRow row : group.getRows()) {
                    addLine(subtitleLayout, inflater, row.getTitle(), row.getValue(), row.getId());
                }
            } else if (node instanceof InfoRow) {
                InfoRow row = (InfoRow) node;
                addLine(root, inflater, row.getTitle(), row.getValue(), row.getId());
            }
        }
    }

    /**
     * Add Quotes and Trade sessions of the given symbol to the information table
     */
    private void addSessions(ViewGroup info, LayoutInflater inflater, SymbolInfo symbol) {

        // Session array index i is mapped to a day name, with 0 as Sunday.
        int[] week_days = new int[]{
                R.string.sunday,
                R.string.monday,
                R.string.tuesday,
                R.string.wednesday,
                R.string.thursday,
                R.string.friday,
                R.string.saturday
        };

        Context context = getActivity();
        if (context == null || symbol == null || inflater == null || info == null)
            return;

        // A null array adds no section; every entry in the array produces one line.
        if (symbol.quotesSessions != null) {
            ViewGroup group = addTitle(info, inflater,
                    context.getString(R.string.quotes_sessions),
                    R.id.symbol_info_quotes_sessions);

            for (int i = 0; i < symbol.quotesSessions.length; i++) {
                addLine(group, inflater,
                        context.getString(week_days[i]),
                        formatSession(symbol.quotesSessions[i]),
                        R.id.quotesSessions);
            }
        }

        // Trade sessions are left out for collateral symbols, as are the trade rows in
        // showSymbolInfo.
        if (symbol.tradeSessions != null && !symbol.isCollateral()) {
            ViewGroup group = addTitle(info, inflater,
                    context.getString(R.string.trades_sessions),
                    R.id.symbol_info_trades_sessions);

            for (int i = 0; i < symbol.tradeSessions.length; i++) {
                addLine(group, inflater,
                        context.getString(week_days[i]),
                        formatSession(symbol.tradeSessions[i]),
                        R.id.tradeSessions);
            }
        }
    }

    /**
     * Remove non-informative values
     */
    private CharSequence formatSession(CharSequence session) {
        // A session of exactly "00:00-00:00" becomes "", and addLine then hides the value view;
        // for example, "09:00-17:00" is returned unchanged.
        return !TextUtils.isEmpty(session) && "00:00-00:00".contentEquals(session) ? "" : session;
    }

    /**
     * Add spreads of the given symbol to the information table
     */
    private void addSpreads(ViewGroup info, LayoutInflater inflater, SymbolInfo symbol) {

        // Terminal is assigned to TerminalSpreads here; with no instance, the spreads section is
        // omitted.
        TerminalSpreads api = Terminal.peekInstance();
        if (api == null)
            return;

        Context context = getActivity();
        if (context == null || symbol == null || inflater == null || info == null)
            return;

        List<SpreadsInfo> spreads = new ArrayList<>();
        // spreadsFind fills the list; if it returns false, nothing is added.
        if (api.spreadsFind(symbol.id, spreads)) {
            // Starts as the bare container and is replaced by the section view only when the list
            // holds at least one entry.
            ViewGroup group = info;

            // Print header only if there at least one spread
            if (spreads.size() > 0) {
                group = addTitle(info, inflater,
                        context.getString(R.string.spreads),
                        R.id.symbol_info_spreads);
            }

            for (SpreadsInfo spread : spreads) {
                // Null entries are skipped, so they add neither lines nor a header of their own.
                if (spread == null) {
                    continue;
                }
                // show type of spread
                String margin;
                // Types 0, 2 and 3 show the spread's own margin text, type 1 shows the
                // maximal-margin label, and any other type gives "", which addLine shows as a
                // title with no value.
                switch (spread.margin_type) {
                    case 0:
                    case 2:
                        margin = spread.margin;
                        break;
                    case 1:
                        margin = context.getString(R.string.spreads_maximal);
                        break;
                    case 3:
                        margin = spread.margin;
                        break;
                    default:
                        margin = "";
                        break;
                }

                addLine(group, inflater,
                        context.getString(R.string.spreads_side_a),
                        spread.legs_a, R.id.spreads_side_a);

                addLine(group, inflater,
                        context.getString(R.string.spreads_side_b),
                        spread.legs_b, R.id.spreads_side_b);

                addLine(group, inflater,
                        context.getString(R.string.margin),
                        margin, R.id.margin);
            }
        }
    }

    /**
     * Format swap mode
     *
     * @param symbol  Symbol
     * @param context Context
     * @return Formatted value
     */
    public String getSwapModeText(SymbolInfo symbol, Context context) {
        // Modes 2 to 4 return the swap currency string itself, while the other matched modes
        // return a localized label; any unmatched mode, 0 included, shows the unknown label.
        switch (symbol.swapMode) {
            case 1: // Points
                return context.getString(R.string.swapmode_points);
            case 2:
            case 3:
            case 4:
                return symbol.swapCurrency;
            case 5:
                return context.getString(R.string.swapmode_interest_current);
            case 6:
                return context.getString(R.string.swapmode_interest_open);
            case 7:
                return context.getString(R.string.swapmode_reopen_close);
            case 8:
                return context.getString(R.string.swapmode_reopen_bid);
        }
        return context.getString(R.string.unknown);
    }

    /**
     * Add group
     *
     * @param parent Parent layout
     * @param inf    Layout inflater
     * @param title  Group title
     * @param tag    Group tag
     * @return Inflated view
     */
    @Override
    public ViewGroup addTitle(ViewGroup parent, LayoutInflater inf, String title, int tag) {
        // Returns null when inputs are missing, and callers pass that null on, which makes their
        // later addLine calls do nothing.
        if (parent == null || inf == null || title == null)
            return null;

        View v = inf.inflate(R.layout.record_symbol_info_title, parent, false);
        v.setId(tag);
        ((TextView) v.findViewById(R.id.title)).setText(title.toUpperCase());

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        parent.addView(v, new TableLayout.LayoutParams(-1, -2));
        return (ViewGroup) v;
    }

    /**
     * Add subgroup
     *
     * @param parent Parent layout
     * @param inf    Layout inflater
     * @param title  Group title
     * @param tag    Group tag
     * @return Inflated view
     */
    private ViewGroup addSubtitle(ViewGroup parent, LayoutInflater inf, String title, int tag) {
        if (parent == null || inf == null || title == null)
            return null;

        View v = inf.inflate(R.layout.record_symbol_info_subtitle, parent, false);
        // An id is set only for positive tags; otherwise the inflated view keeps whatever id its
        // layout gives it.
        if (tag > 0) {
            v.setId(tag);
        }
        ((TextView) v.findViewById(R.id.title)).setText(title);

        parent.addView(v, new TableLayout.LayoutParams(-1, -2));
        return (ViewGroup) v;
    }

    @Override
    public void addLine(ViewGroup parent, LayoutInflater inf, String title, CharSequence value, int tag) {
        // A null value drops the whole line, while an empty value keeps the title and hides the
        // value view.
        if (parent == null || inf == null || title == null || value == null)
            return;
        View v = inf.inflate(R.layout.record_symbol_info_line, parent, false);
        v.setId(tag);
        TextView titleView = v.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView valueView = v.findViewById(R.id.value);
        if (valueView != null) {
            if (TextUtils.isEmpty(value)) {
                valueView.setVisibility(View.GONE);
            } else {
                valueView.setVisibility(View.VISIBLE);
                try {
                    String original = value.toString();
                    // Capitalizes only the first character, so "market" becomes "Market"; if this
                    // throws, the value is shown as given.
                    String formatted = original.substring(0, 1).toUpperCase() + original.substring(1);
                    valueView.setText(formatted);
                } catch (NullPointerException | StringIndexOutOfBoundsException e) {
                    valueView.setText(value);
                }
            }
        }
        parent.addView(v);
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // The page item is added only for a non-null, non-empty URI. onOptionsItemSelected relies
        // on this, because it passes pageUri to the intent unchecked.
        if (pageUri != null && !Uri.EMPTY.equals(pageUri)) {
            // Added to group 0 with order 1 and always shown in the toolbar.
            MenuItem item = menu.add(0, R.id.menu_symbol_page, 1, R.string.symbol_more_info);
            item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_symbol_fullinfo));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_symbol_page:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // pageUri is known to be non-null and non-empty here, because the item only exists
                // under that condition.
                intent.setData(pageUri);
                try {
                    // A RuntimeException, such as when no app can open the URI, is swallowed; the
                    // method still reports the item as handled.
                    startActivity(intent);
                } catch (RuntimeException e) {
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar text after returning to this fragment; before the first load both
        // values are null and nothing changes.
        setTitleAndSubtitle(symbolName, symbolDescription);
    }
}
