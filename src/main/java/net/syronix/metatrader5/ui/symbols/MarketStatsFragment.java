/*
 * Shows a live table of trading statistics for the symbol passed in the "symbol" argument. onStart
 * resolves that symbol through the terminal, subscribes to terminal events and starts a 50 ms
 * timer. Events only set needsRefresh, and the timer re-runs refreshStats while that flag stays
 * set. refreshStats fills the shared symbolStats buffer and writes it into reusable rows in a
 * fixed order, using rowIndex as a cursor between beginTable and endTable. Zero values keep their
 * slot but hide the row, and a menu item opens the symbol's web page when one exists.
 */
package net.syronix.metatrader5.ui.symbols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Locale;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.SymbolStats;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.EventListener;
import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;
import unnamed.PriceMath;

/**
 * Symbol information and statistics.
 */
public class MarketStatsFragment extends BaseToolbarFragment implements EventListener {

    /**
     * Holds the views of one inflated statistics line, so each refresh can rewrite them without
     * looking them up again.
     */
    private static class MarketStatRow {

        View  view    = null;
        TextView      titleView     = null;
        TextView      valueView     = null;
        ImageView directionIcon = null;
    }

    // status
    private                 SelectedRecord        selectedRecord  = null;
    /**
     * Null until onStart runs, and Uri.EMPTY when the terminal has no symbol info; addMenuItems
     * treats both as having no page.
     */
    @Nullable private Uri                 symbolPageUri   = null;
    /**
     * Single buffer that symbolsStats overwrites on each refresh; applyDirection also reads its
     * direction masks.
     */
    private final           SymbolStats symbolStats     = new SymbolStats();
    /**
     * Starts true so the first timer tick retries if the initial refresh fails. Only a successful
     * refresh clears it, and onEvent sets it again.
     */
    private                 boolean       needsRefresh    = true;
    private                 CountDownTimer refreshTimer    = null;
    private                 ViewGroup infoContainer = null;
    /**
     * Position of the next row to fill during a refresh pass; it must be 0 when a pass begins.
     */
    private                 int           rowIndex        = 0;
    private Drawable upIcon;
    private Drawable downIcon;
    private Drawable neutralIcon;

    /**
     * Grows on demand and is reused by position across refreshes; only onViewCreated empties it.
     */
    private       ArrayList<MarketStatRow> rows = new ArrayList<>();

    /**
     * Create market statistics fragment.
     */
    public MarketStatsFragment() {
        super(2);
    }

    /**
     * Inflates and appends hidden rows until count of them exist. It stops early if the fragment
     * has no activity or view or the container was not found, so the list can end up shorter than
     * count.
     */
    private void ensureRows(final int count) {
        while (rows.size() < count) {
            final View parent = getView();
            final Activity activity = getActivity();

            if (activity == null || parent == null || infoContainer == null)
                break;

            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.record_marketstat_line, infoContainer, false);
            final MarketStatRow row = new MarketStatRow();

            row.view = view;
            row.titleView = view.findViewById(R.id.title);
            row.valueView = view.findViewById(R.id.value);
            row.directionIcon = view.findViewById(R.id.direction);

            infoContainer.addView(view, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            rows.add(row);

            row.view.setVisibility(View.GONE);
        }
    }

    /**
     * Guards against a pass starting before the previous one called endTable, which would shift
     * every stat into the wrong row.
     */
    private void beginTable() {
        if (rowIndex != 0)
            throw new AssertionError("recursive beginTable call detected");
    }

    private void endTable() {
        rowIndex = 0;
    }

    /**
     * Each add...Row helper turns zero into a null value. The row is then hidden but still uses
     * one slot, which keeps later stats in their usual positions.
     */
    private void addLongRow(final long value, final long flags, @StringRes final int title) {
        if (value == 0)
            addRow(null, flags, title);
        else
            addRow(String.valueOf(value), flags, title);
    }

    /**
     * The zero test uses PriceMath.round with the same digits used for display, so hiding follows
     * that rounding rather than the raw value.
     */
    private void addRealRow(double value, final long flags, @StringRes final int title, final int digits) {
        if (PriceMath.round(value, digits) == 0)
            addRow(null, flags, title);
        else
            addRow(PeriodFormatter.formatDouble(value, digits), flags, title);
    }

    private void addRealAmountRow(double value, final long flags, @StringRes final int title, final int digits) {
        if (PriceMath.round(value, digits) == 0)
            addRow(null, flags, title);
        else
            addRow(PeriodFormatter.formatAmount(value, digits), flags, title);
    }

    /**
     * Formats with the symbol's own digits, so selectedRecord must be set; refreshStats checks
     * this before adding any row.
     */
    private void addPriceRow(double price, final long flags, @StringRes final int title) {
        addPriceDigitsRow(price, flags, title, selectedRecord.digits);
    }

    private void addPriceDigitsRow(double price, final long flags, @StringRes final int title, final int digits) {
        if (PriceMath.round(price, digits) == 0)
            addRow(null, flags, title);
        else
            addRow(PeriodFormatter.formatPrice(price, digits, 0), flags, title);
    }

    /**
     * Fills the slot at rowIndex and advances the cursor. Text is set only for a non-null value,
     * and a null or empty value hides the row. The title is rewritten on every pass, so a slot
     * shows the right title even when conditional sections shift which stat lands in it.
     */
    private void addRow(final String value, final long flags, @StringRes final int title) {
        ensureRows(rowIndex + 1);
        final MarketStatRow row = rows.get(rowIndex);

        if (row.valueView != null && value != null)
            row.valueView.setText(value);
        if (row.titleView != null)
            row.titleView.setText(title);
        if (row.view != null)
            row.view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        applyDirection(row, flags);
        ++rowIndex;
    }

    /**
     * Volume text comes from PeriodFormatter.appendVolume; zero hides the row like the other
     * helpers.
     */
    private void addVolumeRow(final long volume, final long flags, @StringRes final int title) {
        if (volume == 0)
            addRow(null, flags, title);
        else {
            StringBuilder text = new StringBuilder();
            PeriodFormatter.appendVolume(text, volume, true);
            addRow(text.toString(), flags, title);
        }
    }

    /**
     * Replaces any running timer so only one ticks at a time. The countdown length is
     * Long.MAX_VALUE, so in practice it never finishes, and onFinish just starts a new one. Each
     * tick refreshes only while needsRefresh is set, and a failed refresh leaves the flag set so
     * the next tick tries again.
     */
    private void startRefresh() {
        if (refreshTimer != null)
            refreshTimer.cancel();

        // every 50ms information update is requested
        refreshTimer = new CountDownTimer(Long.MAX_VALUE, 50) {
            @Override
            public void onFinish() {
                startRefresh();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (needsRefresh) {
                    needsRefresh = !refreshStats();
                }
            }
        };
        refreshTimer.start();

        // initial refresh
        needsRefresh = !refreshStats();
    }

    @Override
    public void onStart() {
        super.onStart();

        resetMainActivity();

        // check parameters
        final Terminal terminal = Terminal.peekInstance();
        final String symbol = getArguments() == null ? null : getArguments().getString("symbol");
        if (terminal != null && symbol != null) {
            selectedRecord = terminal.selectedGet(symbol);
        } else {
            selectedRecord = null;
        }
        // Without a terminal, a symbol argument or a matching record, the fragment closes itself
        // before subscribing or starting the timer.
        if (selectedRecord == null) {
            navigator.close(this);
            return;
        }

        // set title
        final SymbolInfo info = terminal.symbolsInfo(selectedRecord.id);
        symbolPageUri = (info == null ? Uri.EMPTY : Uri.parse(info.page));
        setTitle2(selectedRecord.symbol);

        // subscribe to terminal events
        Publisher.subscribe(19, this);

        // start refresh
        refreshStats();
        startRefresh();

        // activate options menu
        updateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the event subscription and the timer set up in onStart.
        Publisher.unsubscribe(19, this);

        // stop refresh
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onViewCreated(final View v, final Bundle b) {
        // A new view leaves the old row holders pointing at discarded views, so they are dropped
        // and the container is emptied. ensureRows rebuilds the rows on the next refresh.
        rows.clear();
        infoContainer = v.findViewById(R.id.info);
        if (infoContainer != null) infoContainer.removeAllViews();

        final MenuIconProvider iconProvider = new MenuIconProvider(v.getContext());

        upIcon = iconProvider.getTintedIcon(R.drawable.ic_growth, R.color.value_growth);
        downIcon = iconProvider.getTintedIcon(R.drawable.ic_falling, R.color.value_falling);
        neutralIcon = iconProvider.getTintedIcon(R.drawable.ic_unchanged, R.color.gray_5);
    }

    @Override
    public void addMenuItems(final Menu menu, final MenuInflater inflater) {

        // add symbol info menu item
        if (symbolPageUri != null && !Uri.EMPTY.equals(symbolPageUri)) {
            MenuItem item = menu.add(0, R.id.menu_symbol_page, 1, R.string.symbol_more_info);
            item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_symbol_fullinfo));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onEvent(int id, int records, final Object param) {
        // Only marks the data stale and leaves the work to the next timer tick. A burst of events
        // within one 50 ms tick therefore costs a single refresh.
        needsRefresh = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_symbol_info, viewGroup, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_symbol_page) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(symbolPageUri);
            // ActivityNotFoundException, thrown when no app can handle the link, is a
            // RuntimeException and is swallowed here; the item still counts as handled.
            try {
                startActivity(intent);
            }
            catch (RuntimeException ex) {
                // ignore external app startup errors
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * flags is a bit mask tested first against symbolStats.directionUp and then against
     * directionDown, so up wins when both match. For example, a row added with flags 1 shows the
     * up icon when directionUp has that bit set, while a row with flags 0 never matches and gets
     * the neutral icon.
     */
    private void applyDirection(@NonNull final MarketStatRow row,
                                final long flags) {

        if (row.directionIcon != null) {
            if ((symbolStats.directionUp & flags) != 0) {
                row.directionIcon.setImageDrawable(upIcon);
                row.directionIcon.setVisibility(View.VISIBLE);
            } else if ((flags & symbolStats.directionDown) != 0) {
                row.directionIcon.setImageDrawable(downIcon);
                row.directionIcon.setVisibility(View.VISIBLE);
            } else {
                row.directionIcon.setImageDrawable(neutralIcon);
            }
        }
    }

    /**
     * Returns false, leaving needsRefresh set, when the terminal, the record or the view is
     * missing or symbolsStats fails. The table is touched only after fresh stats arrive, and the
     * sequence of add calls below fixes each stat's row position.
     */
    private boolean refreshStats() {
        final View parent = getView();
        final TerminalSymbols symbols = Terminal.peekInstance();

        if (symbols == null || selectedRecord == null || parent == null)
            return false;

        // terminal call
        if (!symbols.symbolsStats(selectedRecord.symbol, symbolStats))
            return false;

        final View progress = parent.findViewById(R.id.progress);
        // The progress indicator is hidden after the first successful fetch.
        if (progress != null)
            progress.setVisibility(View.GONE);

        // fill labels
        beginTable();

        // symbol
        final boolean isForex = symbolStats.isForex();
        // Tick size and tick value are skipped for forex symbols, so every later stat moves up two
        // slots for them.
        if (!isForex) {
            addPriceRow(symbolStats.tickSize, 0, R.string.tick_size);
            addRealRow(symbolStats.tickValue, 0, R.string.tick_value, 8);
        }
        addPriceRow(symbolStats.faceValue, 0, R.string.face_value);
        addPriceRow(symbolStats.accruedInterest, 0, R.string.accrued_interest);
        // calculation mode 34 shows separate buy and sell margins
        if (symbolStats.tradeCalcMode != 34) {
            addRealRow(symbolStats.marginInitial, 0, R.string.margin_initial, 8);
            addRealRow(symbolStats.marginMaintenance, 0, R.string.margin_maintenance, 8);
        } else {
            addRealRow(symbolStats.marginInitial, 0, R.string.margin_initial_buy, 8);
            addRealRow(symbolStats.marginMaintenance, 0, R.string.margin_initial_sell, 8);
        }
        addPriceRow(symbolStats.priceMin, 0, R.string.price_limit_min);
        addPriceRow(symbolStats.priceMax, 0, R.string.price_limit_max);
        addPriceRow(symbolStats.priceSettle, 0, R.string.price_settle);
        addPriceRow(symbolStats.bidLast, 1L, R.string.price_bid);
        addPriceRow(symbolStats.bidHigh, 2L, R.string.price_bid_high);
        addPriceRow(symbolStats.bidLow, 4L, R.string.price_bid_low);
        addPriceRow(symbolStats.askLast, 8L, R.string.price_ask);
        addPriceRow(symbolStats.askHigh, 16L, R.string.price_ask_high);
        addPriceRow(symbolStats.askLow, 32L, R.string.price_ask_low);
        addPriceRow(symbolStats.lastLast, 64L, R.string.price_last);
        addPriceRow(symbolStats.lastHigh, 128L, R.string.price_last_high);
        addPriceRow(symbolStats.lastLow, 256L, R.string.price_last_low);
        // Four rows depend on a positive bookDepth; without it, the later stats shift up four
        // slots.
        if (selectedRecord.bookDepth > 0) {
            // Locale.ENGLISH keeps a dot as the separator: a change of 1.234 shows as "1.23%", and
            // exactly 0 hides the row.
            addRow(symbolStats.priceChange == 0 ? null : String.format(Locale.ENGLISH, "%.2f%%", symbolStats.priceChange),
                    8388608L, R.string.price_change);
            addVolumeRow(symbolStats.volume, 512L, R.string.stat_volume);
            addVolumeRow(symbolStats.volumeHigh, 1024L, R.string.stat_volume_high);
            addVolumeRow(symbolStats.volumeLow, 2048L, R.string.stat_volume_low);
        }
        addLongRow(symbolStats.deals, 65536L, R.string.deals);
        addVolumeRow(symbolStats.dealsVolume, 131072L, R.string.deals_volume);
        addRealAmountRow(symbolStats.turnOver, 262144L, R.string.turnover, 0);
        addLongRow(symbolStats.interest, 524288L, R.string.interest);
        addLongRow(symbolStats.buyOrders, 16384L, R.string.buy_orders);
        addVolumeRow(symbolStats.buyVolume, 4096L, R.string.buy_volume);
        addLongRow(symbolStats.sellOrders, 32768L, R.string.sell_orders);
        addVolumeRow(symbolStats.sellVolume, 8192L, R.string.sell_volume);
        addPriceRow(symbolStats.priceOpen, 1048576L, R.string.price_open);
        addPriceRow(symbolStats.priceClose, 2097152L, R.string.price_close);
        addPriceRow(symbolStats.priceAverage, 4194304L, R.string.price_average);
        // Volatility uses 3 digits, and the Greeks and sensitivity use 5, instead of the symbol's
        // own digits.
        addPriceDigitsRow(symbolStats.priceVolatility, 16777216L, R.string.price_volatility, 3);
        addPriceRow(symbolStats.priceTheo, 33554432L, R.string.price_theoretical);
        addPriceDigitsRow(symbolStats.priceGreeksDelta, 17179869184L, R.string.price_delta, 5);
        addPriceDigitsRow(symbolStats.priceGreeksTheta, 34359738368L, R.string.price_theta, 5);
        addPriceDigitsRow(symbolStats.priceGreeksGamma, 68719476736L, R.string.price_gamma, 5);
        addPriceDigitsRow(symbolStats.priceGreeksVega, 137438953472L, R.string.price_vega, 5);
        addPriceDigitsRow(symbolStats.priceGreeksRho, 274877906944L, R.string.price_rho, 5);
        addPriceDigitsRow(symbolStats.priceGreeksOmega, 549755813888L, R.string.price_omega, 5);
        addPriceDigitsRow(symbolStats.priceSensitivity, 1099511627776L, R.string.price_sensitivity, 5);
        // Resets the cursor so the next pass gets through the beginTable check.
        endTable();
        return true;
    }
}
