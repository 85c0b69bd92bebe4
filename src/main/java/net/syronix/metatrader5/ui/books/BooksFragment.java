/*
 * Drives a depth-of-market screen for the one symbol named by the fragment's "symbol" argument. It
 * shows book rows, lets the user set stop loss, take profit and volume, and sends buy, sell and
 * close requests either straight through a BooksTradeController session or through the order
 * screen. onCreate builds the number format, and onViewCreated binds the inputs, buttons and books
 * view and seeds the volume. onStart subscribes publisher listeners that onStop removes; tick
 * events are throttled into onGlobalLayout, which sizes the rows and pulls book data, while trade
 * events rebuild the symbol's position list and selection. The lazily built session, the selected
 * position and the positions list are shared state read by most methods, and positions stays null
 * until onViewCreated runs.
 */
package net.syronix.metatrader5.ui.books;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalBooks;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.RowBook;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.metatrader5.ui.trade.OrderFragment;
import net.syronix.metatrader5.ui.trade.dialogs.TradeRequest;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.AnalyticsEvents;
import unnamed.CoinConverter;
import unnamed.DeviceUtils;
import unnamed.EnumParser;
import unnamed.EventListener;
import unnamed.MenuIconProvider;
import androidx.navigation.NavController;
import unnamed.PeriodFormatter;
import unnamed.PositionFinder;
import unnamed.PriceMath;
import unnamed.ReferralApi;
import unnamed.SoundPlayer;
import unnamed.TradeController;
import unnamed.TradeDialogResult;

/**
 * Acts as the click listener for its own buttons, as the global-layout listener that rebuilds rows
 * once the books view has a size, and as the receiver of trade-request results.
 */
public class BooksFragment extends HiltBooksFragmentBase implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        TradeRequest.TradeRequestListener {

    /**
     * Injected; onTradeRequest returns FALSE while it is still null.
     */
    @Inject
    TradeController tradeController;

    /**
     * Fixed row height in dp that onGlobalLayout divides into the view height to find how many
     * rows fit.
     */
    private float getRowHeightDp() {
        return 36.0F;
    }

    /**
     * Settings key under which setMode stores the mode ordinal; onStart reads it back with 0 as
     * the default.
     */
    private final String modeKey = "BOOK_MODE";
    /**
     * Built lazily by getSession from the fragment arguments; stays null until then or when
     * construction fails.
     */
    private BooksTradeController session = null;
    private BooksView booksView;
    private EditText tpInput;
    private EditText slInput;
    private EditText volumeInput;
    private Button sellButton;
    private Button buyButton;
    private Button closeButton;
    /**
     * Handed to the session constructor, so the session consults onTradeRequest before it trades.
     */
    private final TradeChecker tradeRequestCallback = this::onTradeRequest;

    /**
     * setMode stores the ordinal, so the order of these constants is part of the saved setting;
     * SPREAD is passed on as the isSpread flag to getBooksData and setRows.
     */
    enum BookMode {
        SIMPLE,
        SPREAD
    }

    /**
     * Changed only through setMode; it also picks the icon of the view-mode menu item.
     */
    private BookMode mode;
    /**
     * Position that close and edit act on; onViewCreated resets it to null and refreshPositions
     * then picks the first position of the symbol.
     */
    private TradePosition selectedPosition = null;
    /**
     * Stays null until onViewCreated, and refreshPositions and toggleSelectionView do nothing
     * while it is null; it holds only positions whose symbol matches the session's.
     */
    private List<TradePosition> positions;
    /**
     * Holds one BookPositionView per entry of positions while the position list is shown.
     */
    private ViewGroup positionContainer;
    private View positionDivider;
    private BookPositionView selectedPositionView;
    /**
     * refreshPending and lastRefreshTime implement the 100 ms throttle in scheduleRefresh; the
     * start time is the construction time, so a tick inside the first 100 ms is deferred.
     */
    private boolean refreshPending = false;
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Runs the deferred refreshBooks calls posted by scheduleRefresh.
     */
    private final Handler handler = new Handler();
    /**
     * Result of isPositionTradable when the menu was last built; tradeEventListener compares it
     * with the current value to rebuild the menu only when the edit item would change.
     */
    private boolean hedgeAllowed = false;

    /**
     * The listeners are kept in fields so that onStop unsubscribes the same instances onStart
     * subscribed.
     */
    private final EventListener booksListener = this::onBooksChanged;
    private final EventListener tickListener = this::onTickChanged;

    private final EventListener positionsListener = this::onPositionsUpdated;
    /**
     * On each trade event it asks the books view for a redraw, reloads the position list,
     * refreshes the list rows and rebuilds the menu when tradability changed.
     */
    private final EventListener tradeEventListener = new EventListener() {
        @Override
        public void onEvent(int event, int param, Object data) {
            if(booksView != null) {
                booksView.scheduleRefresh();
            }
            refreshPositions();
            refreshPositionViews();
            if(hedgeAllowed != isPositionTradable()) {
                updateOptionsMenu();
            }
        }
    };

    /**
     * Attached to every row built by refreshPositionViews; the row's tag is its TradePosition,
     * which is looked up again in the terminal by symbol and id so the selection holds the
     * terminal's current copy.
     */
    private final View.OnClickListener positionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Select the position clicked by user
            TerminalTrade trade = Terminal.peekInstance();
            Object tag = view.getTag();
            if(tag instanceof TradePosition && trade != null) {
                TradePosition position = (TradePosition) tag;
                selectedPosition = trade.tradePositionGet(position.symbol, position.id);
           }
            // A row can only be clicked while the list is shown, so this switches back to the book
            // with the new selection.
            toggleSelectionView();
            updateOptionsMenu();
        }
    };

    /**
     * Built in onCreate; formats the stop-loss and take-profit values for the inputs with at most
     * two fraction digits.
     */
    private DecimalFormat volumeFormat;

    /**
     * Leaves the two other TextWatcher callbacks empty so the watchers in onViewCreated only
     * implement afterTextChanged.
     */
    abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    public BooksFragment() {
    }

    /**
     * Runs on every positions event so the close button, title and subtitle follow the selected
     * position.
     */
    private void onPositionsUpdated(int event, int param, Object data) {
        updateTradeControls();
    }

    /**
     * Re-syncs the inputs when the keyboard's Done action fires; returning false leaves the event
     * unconsumed, so the default handling still runs.
     */
    private boolean onVolumeEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            updateFields();
        }
        return false;
    }

    /**
     * Target of the delayed post in scheduleRefresh; it goes through runOnUiThread, so nothing
     * happens once the fragment has no activity.
     */
    private void refreshBooks() {
        runOnUiThread(this::onGlobalLayout);
    }

    /**
     * Routes by tradeExecMode: mode 0 always opens the order screen; mode 1 sends a market order
     * through the session unless instantValue is positive and the volume exceeds it; any other
     * mode sends a market order. With instantValue 0 every volume in mode 1 goes out as a market
     * order.
     */
    private void buy() {
        SymbolInfo symbol = session.getSymbolInfo();
        Terminal trade = Terminal.peekInstance();
        if(symbol != null && trade != null) {
            // Logging
            ReferralApi.sendEvent("buy", getScreenName());
            long volume = CoinConverter.toSatoshis(session.getVolume());
            switch (symbol.tradeExecMode) {
                case 0:
                    break;
                case 1:
                    // volumes above the instant limit go through the order screen
                    if (volume > symbol.instantValue && symbol.instantValue > 0) {
                        break;
                    }
                default:
                    session.placeMarketOrder(true);
                    return;
            }
            // The order screen is opened only when the terminal reports the symbol as tradable.
            if(!trade.selectedIsTradable(symbol.symbol)) {
                return;
            }
            // In FIFO mode the existing position of the symbol is passed to the order screen;
            // otherwise none is.
            TradePosition position = trade.tradeIsFIFOMode() ? PositionFinder.findPosition(trade, symbol.symbol) : null;
            Bundle order = new OrderFragment.Builder()
                    .forOpen(symbol.symbol, volume, position)
                    .setParentFragment(R.id.nav_books)
                    .build();
            navigator.navigate(R.id.content, R.id.nav_order, order);
        }
    }

    /**
     * Uses the same tradeExecMode routing as buy; the direct path closes the selected position by
     * id, while the order-screen path needs a selection, symbol info, connection status 4 and
     * trading allowed.
     */
    private void close() {
        SymbolInfo symbol = session.getSymbolInfo();
        Terminal trade = Terminal.peekInstance();
        if(symbol != null && trade != null) {
            ReferralApi.sendEvent("close", getScreenName());
            long volume = CoinConverter.toSatoshis(session.getVolume());
            switch (symbol.tradeExecMode) {
                case 0:
                    break;
                case 1:
                    // volumes above the instant limit go through the order screen
                    if(volume > symbol.instantValue && symbol.instantValue > 0) {
                        break;
                    }
                default:
                    if(selectedPosition != null) {
                        session.closeCurrentPosition(selectedPosition.id);
                    }
                    // With a non-empty list, toggleSelectionView flips between the book and the
                    // position list after the close request.
                    if(positions != null && !positions.isEmpty()) {
                        toggleSelectionView();
                        updateOptionsMenu();
                    }
                    return;
            }
            // Without a selected position the order-screen path does nothing.
            if(selectedPosition != null) {
                SymbolInfo info = trade.symbolsInfo(symbol.symbol);
                if(info != null && trade.networkConnectionStatus() == 4 && trade.tradeAllowed()) {
                    TradeAction action = TradeAction.fromPosition(selectedPosition, info);
                    // The action starts from the position but carries the entered volume, so the
                    // order screen opens with that amount instead of the position's own.
                    action.volume = volume;
                    Bundle order = new OrderFragment.Builder()
                            .forClose(action)
                            .setParentFragment(R.id.nav_books)
                            .build();
                    navigator.navigate(R.id.content, R.id.nav_order, order);
                }
            }
        }
    }

    /**
     * Same routing as buy, with placeMarketOrder(false) on the direct path.
     */
    private void sell() {
        SymbolInfo symbol = session.getSymbolInfo();
        Terminal trade = Terminal.peekInstance();
        if(symbol != null && trade != null) {
            ReferralApi.sendEvent("sell", getScreenName());
            long volume = CoinConverter.toSatoshis(session.getVolume());
            switch (symbol.tradeExecMode) {
                case 0:
                    break;
                case 1:
                    // volumes above the instant limit go through the order screen
                    if (volume > symbol.instantValue && symbol.instantValue > 0) {
                        break;
                    }
                default:
                    session.placeMarketOrder(false);
                    return;
            }
            if(!trade.selectedIsTradable(symbol.symbol)) {
                return;
            }
            TradePosition position = trade.tradeIsFIFOMode() ? PositionFinder.findPosition(trade, symbol.symbol) : null;
            Bundle order = new OrderFragment.Builder()
                    .forOpen(symbol.symbol, volume, position)
                    .setParentFragment(R.id.nav_books)
                    .build();
            navigator.navigate(R.id.content, R.id.nav_order, order);
        }
    }

    /**
     * Null or empty text sets the stop loss to 0 through parseLongOrZero. Non-numeric text such as
     * "abc" makes updateFields write the session's value back into the field, and the watcher then
     * parses that text again.
     */
    private void applyStopLossText(String text) {
        if(text == null || text.length() == 0 || !isNotNumber(text)) {
            // valid text: apply value
            session.setStopLoss(parseLongOrZero(text));
            return;
        }
        // not a number: restore the fields from the current values
        updateFields();
    }

    /**
     * Same handling as applyStopLossText, applied to the take profit.
     */
    private void applyTakeProfitText(String text) {
        if(text == null || text.length() == 0 || !isNotNumber(text)) {
            session.setTakeProfit(parseLongOrZero(text));
            return;
        }
        // not a number: restore the fields from the current values
        updateFields();
    }

    /**
     * Besides storing the volume it redraws the book and updates buy and sell; empty text stores
     * 0, which disables both buttons in updateButtonsEnabled.
     */
    private void applyVolumeText(String text) {
        if(text == null || text.length() == 0 || !isNotNumber(text)) {
            session.setVolume(parseDoubleOrZero(text));
            booksView.invalidate();
            if(sellButton != null && buyButton != null) {
                updateButtonsEnabled();
            }
            return;
        }
        // not a number: restore the fields from the current values
        updateFields();
    }

    /**
     * Drops the action when the fragment has no activity, so callbacks after detach are ignored.
     */
    private void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if(activity != null && action != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Persists the choice and rebuilds the menu so the view-mode icon matches the new mode.
     */
    private void setMode(BookMode mode) {
        this.mode = mode;
        Settings.putInt(modeKey, mode.ordinal());
        updateOptionsMenu();
    }

    /**
     * Returns 0 for null or text Double.parseDouble rejects, such as the empty string.
     */
    private static double parseDoubleOrZero(String value) {
        if(value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {}
        return 0;
    }

    /**
     * Returns 0 for null or text Long.parseLong rejects, such as the empty string.
     */
    private static long parseLongOrZero(String value) {
        if(value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {}
        return 0;
    }

    /**
     * Switches between the book and the position list: the list is shown only when the book is
     * visible and at least one position exists; otherwise the book comes back and the
     * selected-position view shows the current selection.
     */
    private void toggleSelectionView() {
        View view = getView();
        if(view == null || positions == null) {
            return;
        }
        View bookView = view.findViewById(R.id.book);
        View positionListView = view.findViewById(R.id.position_list);
        if(bookView == null || positionContainer == null) {
            return;
        }
        if(positionDivider != null) {
            // The top divider goes back to its normal color; refreshPositionViews recolors it when
            // the first row is selected.
            positionDivider.setBackgroundResource(R.color.color_list_divider);
        }
        // Rows are dropped on every toggle and rebuilt by refreshPositionViews when the list is
        // shown.
        positionContainer.removeAllViews();
        if(bookView.getVisibility() == View.VISIBLE && positions.size() > 0) {
            positionListView.setVisibility(View.VISIBLE);
            bookView.setVisibility(View.GONE);
            refreshPositionViews();
        } else {
            positionListView.setVisibility(View.GONE);
            bookView.setVisibility(View.VISIBLE);
            if(selectedPositionView != null) {
                selectedPositionView.setTag(selectedPosition);
                updateTradeControls();
                selectedPositionView.invalidate();
            }
        }
    }

    /**
     * Caps book refreshes at one per 100 ms. Example: last refresh at 1000, tick at 1040 posts
     * refreshBooks with a 60 ms delay and sets pending; a tick at 1070 is then dropped; a tick at
     * 1100 or later runs at once. onGlobalLayout clears the pending flag and stamps the time.
     */
    private void scheduleRefresh() {
        long now = System.currentTimeMillis();
        if(lastRefreshTime + 100 <= now) {
            runOnUiThread(this::onGlobalLayout);
        } else if(!refreshPending) {
            refreshPending = true;
            handler.postDelayed(this::refreshBooks, lastRefreshTime + 100 - now);
        }
    }

    /**
     * closeButton is dereferenced without a check, so this relies on onViewCreated having bound it
     * first.
     */
    private void updateTradeControls() {
        TerminalTrade trade = Terminal.peekInstance();
        // Update position status
        if(trade != null && selectedPosition != null) {
            trade.tradePositionUpdate(selectedPosition);
        }

        // Enable or disable close button
        boolean allowClose = selectedPosition != null
                && trade != null
                && trade.tradeAllowed()
                && trade.tradePositionExists(selectedPosition);

        // The menu and the alive flag are only updated when the enabled state actually changes,
        // not on every positions event.
        if(closeButton.isEnabled() != allowClose) {
            updateOptionsMenu();
            closeButton.setEnabled(allowClose);
            if(selectedPositionView != null) {
                selectedPositionView.setAlive(trade != null && trade.tradePositionExists(selectedPosition));
            }
        }

        // With no selection the subtitle is cleared once and the title reset to the symbol.
        if(selectedPosition == null) {
            if(getSubtitle() != null) {
                setSubtitle(null);
                // Reset title
                if(session != null) {
                    setTitle2(session.getSymbol());
                }
            }
        } else {
            if(session != null) {
                setTitle2(session.getSymbol());
            }
            // In hedging mode the details live in the position views, so each row's position is
            // refreshed from the terminal; otherwise, on phones only, the subtitle summarizes the
            // selection.
            if (selectedPositionView != null && trade != null && trade.tradeAllowedHedge()) {
                // Update position button
                selectedPositionView.invalidate();
                // update the position list
                if (positionContainer != null) {
                    for (int i = 0; i < positionContainer.getChildCount(); ++i) {
                        View view = positionContainer.getChildAt(i);
                        Object tag = view.getTag();
                        if(tag instanceof TradePosition) {
                            trade.tradePositionUpdate((TradePosition) tag);
                        }
                        view.setTag(tag);
                        view.invalidate();
                    }
                }
            } else if (!DeviceUtils.isTablet()) {
                // Update subtitle
                StringBuilder subTitle = new StringBuilder();
                if (selectedPosition.isBuy()) {
                    subTitle.append("buy ");
                } else {
                    subTitle.append("sell ");
                }
                PeriodFormatter.appendVolume(subTitle, selectedPosition.volume, true);
                subTitle.append(", ");
                // Only positive profit gets a '+' prefix; zero gets none.
                if (selectedPosition.profit > 0) {
                    subTitle.append('+');
                }
                PeriodFormatter.appendProfit(subTitle, selectedPosition.profit, selectedPosition.digitsCurrency);
                // The subtitle is only rewritten when its text changed, and the menu is rebuilt
                // when a subtitle first appears.
                if (!subTitle.toString().equals(getSubtitle())) {
                    if (getSubtitle() == null) {
                        // subtitle appears: rebuild the menu
                        updateOptionsMenu();
                    }
                    setSubtitle(subTitle.toString());
                }
            }
        }
    }

    /**
     * Writes the session's values into the three inputs, showing 0 as empty text. Each setText
     * fires the watchers from onViewCreated, which parse the text back into the session, so text
     * is only replaced when it differs.
     */
    private void updateFields() {
        BooksTradeController session = getSession();
        if(session == null) {
            return;
        }
        View view = getView();
        if(view == null) {
            return;
        }
        long tp = session.getTakeProfit();
        long sl = session.getStopLoss();
        SymbolInfo symbolInfo = session.getSymbolInfo();
        if(symbolInfo == null) {
            return;
        }
        if(tpInput != null) {
            String tpText;
            if(tp == 0) {
                tpText = "";
            } else {
                tpText = volumeFormat.format(tp);
            }
            if(!tpText.contentEquals(tpInput.getText())) {
                tpInput.setText(tpText);
            }
        }
        if(slInput != null) {
            String slText;
            if(sl == 0) {
                slText = "";
            } else {
                slText = volumeFormat.format(sl);
            }
            if(!slText.contentEquals(slInput.getText())) {
                slInput.setText(slText);
            }
        }
        if(volumeInput != null) {
            StringBuilder volumeText = new StringBuilder();
            PeriodFormatter.appendVolumeLots(volumeText, session.getVolume(), true);
            if(!volumeText.toString().contentEquals(volumeInput.getText())) {
                volumeInput.setText(volumeText.toString());
            }
        }
    }

    /**
     * Reuses row views: surplus rows are removed from the front and missing ones added at the end
     * until the count matches positions, then tags are assigned by index.
     */
    private void refreshPositionViews() {
        View view = getView();
        if(view == null) {
            return;
        }
        View positionListView = view.findViewById(R.id.position_list);
        if(positionListView == null || positionListView.getVisibility() != View.VISIBLE) {
            return;
        }
        // remove surplus views
        while(positionContainer.getChildCount() > positions.size()) {
            positionContainer.removeViewAt(0);
        }
        // create missing items
        while(positionContainer.getChildCount() < positions.size()) {
            BookPositionView subView = new BookPositionView(view.getContext());
            subView.setClickable(true);
            subView.setOnClickListener(positionClickListener);
            positionContainer.addView(subView);
        }
        // assign positions
        for(int i = 0; i < positionContainer.getChildCount(); ++i) {
            BookPositionView pv = (BookPositionView) positionContainer.getChildAt(i);
            pv.setTag(positions.get(i));
        }
        // Rows are visited in order, so a selected row can mark the divider of the row above after
        // that row was reset. Example: selection at index 1 of 3 checks row 1 and gives rows 0 and
        // 1 the selected divider color.
        for(int i = 0; i < positionContainer.getChildCount(); ++i) {
            BookPositionView pv = (BookPositionView) positionContainer.getChildAt(i);
            TradePosition position = (TradePosition) pv.getTag();
            if(selectedPosition != null && selectedPosition.id == position.id) {
                pv.setChecked(true);
                pv.updateDividerColor(true);
                if(i > 0) {
                    BookPositionView pu = (BookPositionView) positionContainer.getChildAt(i - 1);
                    pu.updateDividerColor(true);
                }
                // The divider above the first row is a separate view, so it is recolored when the
                // first row is selected.
                if(i == 0 && positionDivider != null) {
                    positionDivider.setBackgroundResource(R.color.color_list_divider_selected);
                }
            } else {
                pv.setChecked(false);
                pv.updateDividerColor(false);
            }
        }
        // With no rows left, toggleSelectionView takes its else branch and shows the book again.
        if(positions.size() == 0) {
            // go back
            toggleSelectionView();
        }
    }

    /**
     * Builds the session on first use from the "symbol" argument. With no arguments it returns
     * null without navigating; when the constructor throws one of the two caught exceptions it
     * navigates back and leaves session null, so later calls try again.
     */
    private BooksTradeController getSession() {
        if(session == null) {
            try {
                Bundle args = getArguments();
                if(args == null) {
                    return null;
                }
                String symbol = args.getString("symbol");
                session = new BooksTradeController(symbol, this, tradeRequestCallback);
            } catch (InvalidParameterException | NullPointerException ignored) {
                navigator.navigateBack(this);
            }
        }
        return session;
    }

    /**
     * Reloads the positions for the session's symbol. This is a no-op until onViewCreated has created the
     * list. If the terminal cannot supply positions, the list stays empty and the selection is
     * kept. selectedPositionView must be non-null once this runs past that point.
     */
    private void refreshPositions() {
        if(positions == null) {
            return;
        }
        positions.clear();

        TerminalTrade trade = Terminal.peekInstance();
        List<TradePosition> positionList = new ArrayList<>();
        if(trade == null || !trade.tradePositionsGet(positionList)) {
            return;
        }
        // Only positions of the session's symbol are kept; entries with no symbol are skipped.
        positions.clear();
        for(TradePosition position : positionList) {
            if(position == null || position.symbol == null) {
                continue;
            }
            if(position.symbol.equals(session.getSymbol())) {
                positions.add(position);
            }
        }
        // no positions for this symbol
        if(positions.size() == 0) {
            // No positions for the symbol: the selection is cleared and the selected-position view
            // and its divider are hidden.
            selectedPosition = null;
            selectedPositionView.setVisibility(View.GONE);
            if(positionDivider != null) {
                positionDivider.setVisibility(View.GONE);
            }
            return;
        } else if(selectedPosition == null) {
            // no position selected
            selectedPosition = positions.get(0);
            selectedPosition = trade.tradePositionGet(selectedPosition.symbol, selectedPosition.id);
            updateTradeControls();
        }
        // Hedging mode - allow switching positions
        selectedPositionView.setVisibility(trade.tradeAllowedHedge() ? View.VISIBLE : View.GONE);
        selectedPositionView.setTag(selectedPosition);
        if(positionDivider != null) {
            positionDivider.setVisibility(selectedPositionView.getVisibility());
        }
    }

    /**
     * In FIFO mode, copies the existing position's stops into the session as distances from the
     * open price scaled by contract size. Example: a buy opened at 1.1000 with sl 1.0950 and
     * contract size 100000 gives 0.0050 × 100000 = 500; for a sell the subtraction is reversed,
     * since its stop loss lies above the open price.
     */
    private void applyFifoStops(Terminal terminal, BooksTradeController controller) {
        TradePosition fifoPosition = (terminal != null && terminal.tradeIsFIFOMode())
                ? PositionFinder.findPosition(terminal, controller.getSymbol())
                : null;
        if (fifoPosition != null) {
            SymbolInfo symbolInfo = controller.getSymbolInfo();
            double sl;
            double tp;
            if(fifoPosition.isBuy()) {
                sl = fifoPosition.priceOpen - fifoPosition.sl;
                tp = fifoPosition.tp - fifoPosition.priceOpen;
            } else {
                sl = fifoPosition.sl - fifoPosition.priceOpen;
                tp = fifoPosition.priceOpen - fifoPosition.tp;
            }
            // A stop of 0 is left unset, so the session keeps its current value.
            if(fifoPosition.sl > 0) {
                // Rounding to zero places before the cast removes floating-point noise, so
                // 499.9999 becomes 500 and not 499.
                controller.setStopLoss((long) PriceMath.round(sl * symbolInfo.tradeContractSize, 0));
            }
            if(fifoPosition.tp > 0) {
                controller.setTakeProfit((long) PriceMath.round(tp * symbolInfo.tradeContractSize, 0));
            }
        }
    }

    /**
     * Buy and sell are enabled only when trading is allowed, the symbol enables client trading,
     * isOrderEnabled(1) holds and the volume is above zero.
     */
    private void updateButtonsEnabled() {
        TerminalTrade trade = Terminal.peekInstance();
        BooksTradeController session = getSession();
        if(trade == null || session == null) {
            return;
        }
        SymbolInfo symbol = session.getSymbolInfo();
        if(symbol == null) {
            return;
        }
        boolean enabled = trade.tradeAllowed() && symbol.isClientTradeEnabled() && symbol.isOrderEnabled(1);
        if(sellButton != null) {
            sellButton.setEnabled(enabled && session.getVolume() > 0);
        }
        if(buyButton != null) {
            buyButton.setEnabled(enabled && session.getVolume() > 0);
        }
    }

    /**
     * Decides the edit menu item and the cached hedgeAllowed; needs a selection the terminal still
     * holds, connection status 4 and trading allowed.
     */
    private boolean isPositionTradable() {
        Terminal trade = Terminal.peekInstance();
        return trade != null
                && selectedPosition != null
                && trade.networkConnectionStatus() == 4
                && trade.tradeAllowed()
                && trade.tradePositionExists(selectedPosition);
    }

    /**
     * Accepts anything Double.valueOf parses, including exponent forms such as "1e3"; null counts
     * as not a number.
     */
    private static boolean isNotNumber(String value) {
        if(value == null) {
            return true;
        }
        try {
            Double.valueOf(value);
            return false;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }

    /**
     * Callback of the disclaimer shown by onTradeRequest; only a CANCEL result resumes the held
     * action through proceed, and any other result drops it.
     */
    private void onTradeDialogClosed(TradeAction action, boolean checkRatio, TradeDialogResult result) {
        if(result == TradeDialogResult.CANCEL) {
            tradeController.proceed(action, checkRatio);
        }
    }

    /**
     * Decides how the session treats a trade: FALSE with no controller; TRUE after showing the
     * disclaimer, whose result later reaches onTradeDialogClosed; FALSE after proceeding at once
     * when confirmation is not yet given; NONE otherwise.
     */
    private TradeChecker.CheckResult onTradeRequest(final TradeAction action, final boolean checkRatio) {
        final TradeController manager = tradeController;
        // Sanity check
        if(manager == null) {
            return TradeChecker.CheckResult.FALSE;
        }
        // show the confirmation dialog and wait for its result
        if(manager.needsConfirmation()) {
            NavController controller = NavHostFragment.findNavController(this);
            manager.showOneClickDisclaimer(controller, DeviceUtils.isTablet()).observe(this, result -> {
                onTradeDialogClosed(action, checkRatio, result);
            });
            return TradeChecker.CheckResult.TRUE;
        }
        if(!manager.isConfirmed()) {
            manager.proceed(action, checkRatio);
            return TradeChecker.CheckResult.FALSE;
        }
        return TradeChecker.CheckResult.NONE;
    }

    /**
     * On each books event the symbol is set again in the terminal's books, then the buttons and
     * menu are updated.
     */
    private void onBooksChanged(int event, int chartId, Object data) {
        TerminalBooks books = Terminal.peekInstance();
        BooksTradeController session = getSession();
        if(books != null && session != null) {
            books.booksSet(session.getSymbol());
        }
        updateButtonsEnabled();
        updateOptionsMenu();
    }

    /**
     * Ticks go through the 100 ms throttle rather than rebuilding rows on each one.
     */
    private void onTickChanged(int event, int param, Object data) {
        scheduleRefresh();
    }

    /**
     * Subscribes four listeners, matched one-to-one by the unsubscribes in onStop. A missing terminal,
     * session or book-enabled record navigates back.
     */
    @Override
    public void onStart() {
        super.onStart();

        initHiltContext();

        Publisher.subscribe(1, booksListener);
        Publisher.subscribe(21, tickListener);
        Publisher.subscribe(19, positionsListener);
        Publisher.subscribe(29, tradeEventListener);

        BooksTradeController session = getSession();
        TerminalBooks books = Terminal.peekInstance();
        if(books == null || session == null) {
            navigator.navigateBack(this);
            return;
        }
        // Sets the book to the session's symbol; onStop clears it with booksClear.
        books.booksSet(session.getSymbol());
        SelectedRecord record = session.getSelectedRecord();
        if(record == null || !record.isBookEnabled()) {
            navigator.navigateBack(this);
        }
        setTitle2(session.getSymbol());
        // Restores the saved mode, with ordinal 0, SIMPLE, as the default; setMode writes it back
        // and rebuilds the menu.
        setMode(EnumParser.parse(BookMode.class, Settings.getInt(modeKey, 0)));
        // positions already exists from onViewCreated, so the first position is selected here.
        refreshPositions();
        updateButtonsEnabled();
    }

    /**
     * Releases the listeners added in onStart and the book set there.
     */
    @Override
    public void onStop() {
        super.onStop();

        Publisher.unsubscribe(1, booksListener);
        Publisher.unsubscribe(21, tickListener);
        Publisher.unsubscribe(19, positionsListener);
        Publisher.unsubscribe(29, tradeEventListener);

        TerminalBooks books = Terminal.peekInstance();
        if(books != null) {
            books.booksClear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: the inputs and books view are bound before the session, and
        // positions is created before any listener can call refreshPositions.
        super.onViewCreated(view, savedInstanceState);

        slInput = view.findViewById(R.id.sl);
        tpInput = view.findViewById(R.id.tp);
        volumeInput = view.findViewById(R.id.vol);
        booksView = view.findViewById(R.id.booksListBackground);
        BooksTradeController session = getSession();
        if(session == null) {
            navigator.navigateBack(this);
            return;
        }
        // Seeds the stop distances before the watchers exist; updateFields below writes them into
        // the inputs.
        applyFifoStops(Terminal.peekInstance(), session);

        if(slInput != null) {
            slInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    applyStopLossText(editable.toString());
                }
            });
        }
        if(tpInput != null) {
            tpInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    applyTakeProfitText(editable.toString());
                }
            });
        }
        if(volumeInput != null) {
            volumeInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    applyVolumeText(editable.toString());
                }
            });
            volumeInput.setOnEditorActionListener(this::onVolumeEditorAction);

            SymbolInfo symbolInfo = session.getSymbolInfo();
            // The start volume comes from settings and is rounded half up to the volume step.
            // Example: 150000000 with step 100000000 adds 50000000, divides to 2 and multiplies
            // back to 200000000, which becomes 2.0 in the session after division by 1e8.
            long startVolume = Settings.getLong("Trade.Volume", 100000000L);
            if(symbolInfo != null && symbolInfo.volumeStep > 0) {
                // round to the volume step
                long short_vol = symbolInfo.volumeStep / 2;
                startVolume = (startVolume + short_vol) / symbolInfo.volumeStep * symbolInfo.volumeStep;
            }
            session.setVolume(PriceMath.round(startVolume / (double)1e8, 8));
            // setText fires the volume watcher, which parses the text back into the session.
            volumeInput.setText(PeriodFormatter.formatVolume(startVolume, true));
        }

        // Creating the list here enables refreshPositions and toggleSelectionView.
        positions = new ArrayList<>();
        booksView.setBooks(session);

        // build rows when view size is ready
        booksView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // toggleUnit flips the unit, so it is only called when the saved flag differs from the
        // view's current unit.
        if(Settings.getBoolean("Trade.BookMode", false) != booksView.isLotUnit()) {
            booksView.toggleUnit();
        }

        sellButton = view.findViewById(R.id.sell);
        if(sellButton != null) {
            sellButton.setOnClickListener(this);
        }
        buyButton = view.findViewById(R.id.buy);
        if(buyButton != null) {
            buyButton.setOnClickListener(this);
        }
        closeButton = view.findViewById(R.id.close);
        if(closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        positionContainer = view.findViewById(R.id.position_select);
        View sln = view.findViewById(R.id.sl_inc);
        if(sln != null) {
            sln.setOnClickListener(this);
        }
        View sld = view.findViewById(R.id.sl_dec);
        if(sld != null) {
            sld.setOnClickListener(this);
        }
        View tpn = view.findViewById(R.id.tp_inc);
        if(tpn != null) {
            tpn.setOnClickListener(this);
        }
        View tpd = view.findViewById(R.id.tp_dec);
        if(tpd != null) {
            tpd.setOnClickListener(this);
        }
        TextView vold = view.findViewById(R.id.vol_dec);
        View voldImage = view.findViewById(R.id.vol_dec_img);
        TextView voln = view.findViewById(R.id.vol_inc);
        View volnImage = view.findViewById(R.id.vol_inc_img);
        SymbolInfo symbolInfo = getSession().getSymbolInfo();
        if(symbolInfo != null) {
            // Volumes with at most two digits get text buttons labelled with the step; more digits
            // show the image buttons instead.
            int digits = symbolInfo.getVolumeDigits();
            if(voln != null) {
                voln.setText("+" + PeriodFormatter.formatVolume(symbolInfo.volumeStep, false));
                voln.setVisibility(digits <= 2 ? View.VISIBLE : View.GONE);
                voln.setOnClickListener(this);
            }
            if(volnImage != null) {
                volnImage.setVisibility(digits > 2 ? View.VISIBLE : View.GONE);
                volnImage.setOnClickListener(this);
            }
            if(vold != null) {
                vold.setText("-" + PeriodFormatter.formatVolume(symbolInfo.volumeStep, false));
                vold.setVisibility(digits <= 2 ? View.VISIBLE : View.GONE);
                vold.setOnClickListener(this);
            }
            if(voldImage != null) {
                voldImage.setVisibility(digits > 2 ? View.VISIBLE : View.GONE);
                voldImage.setOnClickListener(this);
            }
        }

        // Initial sync of inputs, buttons and close state; selectedPosition is cleared at the end
        // so the first refreshPositions in onStart picks a fresh selection.
        updateFields();
        updateButtonsEnabled();
        updateTradeControls();

        selectedPositionView = view.findViewById(R.id.selected_position);
        if(selectedPositionView != null) {
            selectedPositionView.setChecked(false);
            selectedPositionView.updateDividerColor(false);
            selectedPositionView.setOnClickListener(this);
        }
        positionDivider = view.findViewById(R.id.divider);
        selectedPosition = null;
        AnalyticsEvents.Section.DEPTH_OF_MARKET.track();
    }

    /**
     * Opens the order screen in modify mode for the selected position, with action set to 6 and
     * the given symbol; it needs connection status 4 and trading allowed.
     */
    public void editPosition(String symbol) {
        if(symbol == null) {
            return;
        }
        Terminal trade = Terminal.peekInstance();
        if(trade == null || selectedPosition == null) {
            return;
        }
        SymbolInfo info = trade.symbolsInfo(symbol);
        if(info != null && trade.networkConnectionStatus() == 4 && trade.tradeAllowed()) {
            TradeAction action = TradeAction.fromPosition(selectedPosition, info);
            action.action = 6;
            action.symbol = symbol;
            Bundle orderArgs = new OrderFragment.Builder()
                    .forModify(action)
                    .setParentFragment(R.id.nav_books)
                    .build();
            navigator.navigate(R.id.content, R.id.nav_order, orderArgs);
        }
    }

    /**
     * Passes the record id as "symbol_id" to the symbol-info screen; nothing happens once the
     * fragment has no activity.
     */
    public void openSymbolInfo(long symbolId) {
        if(getActivity() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("symbol_id", symbolId);
        navigator.navigate(R.id.content, R.id.nav_symbol_info, args);
    }

    /**
     * The menu depends on the mode, on tradability of the selection and on whether the symbol is
     * forex; hedgeAllowed is cached here for tradeEventListener.
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        super.addMenuItems(menu, inflater);

        MenuIconProvider iconProvider = new MenuIconProvider(getContext());
        MenuItem item = menu.add(Menu.NONE, R.id.books_view, Menu.NONE, R.string.books_view_mode);
        int drawable = mode == BookMode.SIMPLE ? R.drawable.ic_book_normal : R.drawable.ic_book_large;
        item.setIcon(iconProvider.getIcon(drawable));

        hedgeAllowed = isPositionTradable();
        if(hedgeAllowed) {
            item = menu.add(Menu.NONE, R.id.books_edit, Menu.NONE, R.string.menu_edit);
            item.setIcon(iconProvider.getIcon(R.drawable.ic_edit));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        // Move into "more"
        menu.add(Menu.NONE, R.id.books_info, Menu.NONE, R.string.info).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        BooksTradeController session = getSession();
        if(session == null) {
            return;
        }
        SymbolInfo symbol = session.getSymbolInfo();
        if(symbol != null && symbol.isForex()) {
            if(booksView != null) {
                // Place into "more" menu
                menu.add(Menu.NONE, R.id.books_switch_mode, Menu.NONE,
                    booksView.isLotUnit() ?
                        R.string.books_lot_mode : R.string.books_digits_mode).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "depth_of_market";
    }

    /**
     * Only results of requests this screen made are handled; the listed codes play sound 0, while
     * any other code shows its error text from TradeResult.getError and plays sound 1.
     */
    @Override
    public void onTradeResult(TradeRequest request, boolean requested, final int result, TradeResult tradeResult) {
        if(!requested) {
            return;
        }
        int resultResId;
        switch(result) {
            case 10001:
            case 10002:
            case 10003:
            case 10008:
            case 10009:
            case 10010:
                SoundPlayer.playSound(0, getActivity());
                break;
            default:
                Context context = getActivity();
                if(context == null) {
                    return;
                }
                Resources resources = context.getResources();
                if(resources == null) {
                    return;
                }
                resultResId = TradeResult.getError(result);
                String message = resources.getString(resultResId);
                if(getActivity() != null && message != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
                SoundPlayer.playSound(1, getActivity());
                break;
        }
    }

    /**
     * Fixes '.' as the decimal separator whatever the locale, so the text written into the inputs
     * matches what Long.parseLong and Double.parseDouble read back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // let's set standard decimal separator and do this formatting ourselves
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
        otherSymbols.setDecimalSeparator('.');
        volumeFormat = new DecimalFormat("#.##", otherSymbols);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_books, container, false);
    }


    /**
     * Each branch changes the session, then updateFields writes the new values into the inputs.
     * Stop loss and take profit move by 1 per tap; volume moves by the volume step, rounded to 8
     * places so that 0.1 + 0.2 ends up as 0.3 and not 0.30000000000000004.
     */
    @Override
    public void onClick(View v) {
        BooksTradeController session = getSession();
        if(session == null) {
            return;
        }
        SymbolInfo symbolInfo = session.getSymbolInfo();
        if(symbolInfo == null) {
            return;
        }
        double volDelta = CoinConverter.toCoins(symbolInfo.volumeStep);
        switch (v.getId()) {
            case R.id.sell:
                sell();
                break;
            case R.id.buy:
                buy();
                break;
            case R.id.close:
                close();
                break;
            case R.id.selected_position:
                toggleSelectionView();
                break;
            case R.id.sl_inc:
                session.setStopLoss(session.getStopLoss() + 1);
                break;
            case R.id.sl_dec:
                session.setStopLoss(session.getStopLoss() - 1);
                break;
            case R.id.tp_inc:
                session.setTakeProfit(session.getTakeProfit() + 1);
                break;
            case R.id.tp_dec:
                session.setTakeProfit(session.getTakeProfit() - 1);
                break;
            case R.id.vol_inc_img:
            case R.id.vol_inc:
                session.setVolume(PriceMath.round(session.getVolume() + volDelta, 8));
                break;
            case R.id.vol_dec:
            case R.id.vol_dec_img:
                session.setVolume(PriceMath.round(session.getVolume() - volDelta, 8));
                break;
        }
        if(this.session == null) {
            return;
        }
        updateFields();
    }

    /**
     * Rows are rebuilt at once for the new size instead of waiting for the next layout pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onGlobalLayout();
    }

    /**
     * Rows per side are half of how many 36 dp rows fit, and the row height is then stretched so
     * all rows fill the view exactly. Example: 1000 px at densityDpi 320 (density 2) is 500 dp, 13
     * rows, 6 per side, row height 1000 / 12 = 83 px.
     */
    @Override
    public void onGlobalLayout() {
        Resources resources = getResources();
        if(booksView == null) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if(metrics == null) {
            return;
        }

        float density = metrics.densityDpi / 160f;
        int measuredHeight = booksView.getHeight();

        int rowCount = (int) ((measuredHeight / density) / getRowHeightDp());
        // rows on each side of the book
        int halfRows;
        if (rowCount > 0 && measuredHeight > 0) {
            halfRows = rowCount / 2;
            if (halfRows > 0) {
                booksView.setRowHeight(measuredHeight / (halfRows * 2));
            }
        } else {
            // Before layout, with height 0, one row per side is requested and the row height is
            // left unchanged.
            halfRows = 1;
        }
        TerminalBooks books = Terminal.peekInstance();
        BooksTradeController session = getSession();
        if(session == null) {
            return;
        }
        SelectedRecord record = session.getSelectedRecord();
        if(books != null && record != null) {
            boolean isSpread = mode == BookMode.SPREAD;
            RowBook[] data = books.getBooksData(record.id, halfRows, isSpread);
            booksView.setRows(data, isSpread);
        }
        // Stamping the time and clearing the flag restarts the throttle in scheduleRefresh.
        lastRefreshTime = System.currentTimeMillis();
        refreshPending = false;
    }

    /**
     * Reads the session field directly, so no item acts until the session has been built.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Terminal trade = Terminal.peekInstance();
        if(session == null || trade == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.books_edit:
                editPosition(session.getSymbol());
                return true;
            case R.id.books_info:
                SelectedRecord record = session.getSelectedRecord();
                if(record != null) {
                    openSymbolInfo(record.id);
                }
                return true;
            case R.id.books_view:
                if(mode == BookMode.SIMPLE) {
                    setMode(BookMode.SPREAD);
                } else {
                    setMode(BookMode.SIMPLE);
                }
                // After switching mode the positions and rows are reloaded; this case then falls
                // through to return false.
                refreshPositions();
                onGlobalLayout();
                break;
            case R.id.books_switch_mode:
                // The new unit is saved under "Trade.BookMode" so onViewCreated restores it, and
                // the menu is rebuilt to swap the unit title.
                booksView.toggleUnit();
                Settings.putBoolean("Trade.BookMode", booksView.isLotUnit());
                updateOptionsMenu();
                return true;
            default:
                break;
        }
        return false;
    }
}
