/*
 * Turns order-book clicks, market orders and position closes for one symbol into TradeAction
 * objects and sends them as TradeRequests. Each public entry point reads symbol data from the
 * Terminal singleton and fills an action. It then calls submit, where the TradeChecker can stop
 * the action before a request is created and kept in pendingTrades. onTradeResult passes every
 * result on to the weakly held listener and drops a finished request from that list. Stop loss,
 * take profit and volume are static, so every controller instance reads and writes the same
 * values.
 */
package net.syronix.metatrader5.ui.books;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalBooks;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.metatrader5.ui.trade.dialogs.TradeRequest;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

import unnamed.CoinConverter;
import unnamed.PriceMath;
import unnamed.TickRounding;

/**
 * The controller does not possess any UI.
 * It prepares trade actions for the order book and submits them as trade requests.
 */

public class BooksTradeController implements TradeRequest.TradeRequestListener {

    /**
     * Symbol that every lookup and every trade in this controller is tied to.
     */
    private final String symbol;
    /**
     * Held weakly, so the listener can be collected and get() may return null; onTradeResult
     * checks for that.
     */
    private final WeakReference<TradeRequest.TradeRequestListener> listener;
    /**
     * Requests created by submit and not yet finished; every access synchronizes on the list
     * itself.
     */
    private final ArrayList<TradeRequest> pendingTrades = new ArrayList<>();
    /**
     * Asked before each request is created; a TRUE or FALSE answer ends the submit.
     */
    private final TradeChecker checker;

    public BooksTradeController(String symbol, TradeRequest.TradeRequestListener tradeListener, TradeChecker checker) {
        this.symbol = symbol;
        this.listener = new WeakReference<>(tradeListener);
        this.checker = checker;
    }

    /**
     * Fills action for an order at a book price and returns false when symbol info or the terminal
     * is missing, in which case action is left unwritten. stopLoss and takeProfit come in as point
     * distances and leave as absolute prices around price.
     */
    private boolean fillBookTradeAction(String symbol, double volume, int type, double price, double stopLimitPrice,
                                        double stopLoss, double takeProfit, TradeAction action) {

        SymbolInfo symbolInfo = getSymbolInfo();
        if (symbolInfo == null) {
            return false;
        }

        TerminalBooks terminal = Terminal.peekInstance();
        if (terminal == null) {
            return false;
        }

        // stop loss and take profit
        double dist = terminal.booksGetPoints(symbolInfo.id);
        // Types 2 and 4 put SL below and TP above the price, and types 3 and 5 do the reverse. Any
        // other type leaves the distances unconverted. Example: price 1.1000, dist 0.0001 and
        // stopLoss 50 give 1.0950 before normalizing.
        switch (type) {
            case 2:
            case 4:
                if (stopLoss > 0.0) stopLoss = PriceMath.normalize(price - stopLoss * dist, symbolInfo.digits);
                if (takeProfit > 0.0) takeProfit = PriceMath.normalize(price + takeProfit * dist, symbolInfo.digits);
                break;

            case 3:
            case 5:
                if (stopLoss > 0.0) stopLoss = PriceMath.normalize(price + stopLoss * dist, symbolInfo.digits);
                if (takeProfit > 0.0) takeProfit = PriceMath.normalize(price - takeProfit * dist, symbolInfo.digits);
                break;
        }

        action.action = 5;
        action.symbol = symbol;
        // The double volume is converted to the long the action stores.
        action.volume = CoinConverter.toSatoshis(volume);
        action.order = 0;
        // Price and trigger price are rounded to the symbol's tick size, while SL and TP above are
        // only normalized to its digits.
        action.price = TickRounding.round(price, symbolInfo.tradeTickSize, symbolInfo.digits);
        action.sl = stopLoss;
        action.tp = takeProfit;
        action.triggerPrice = TickRounding.round(stopLimitPrice, symbolInfo.tradeTickSize, symbolInfo.digits);
        action.type = type;
        action.timeType = 0;
        action.timeValue = 0;

        // Bit 1 wins over bit 2, and when neither bit is set timeType stays 0.
        if ((symbolInfo.tradeTimeFlags & 1) != 0) {
            action.timeType = 0;
        } else if ((symbolInfo.tradeTimeFlags & 2) != 0) {
            action.timeType = 1;
        }

        action.fillType = 2;
        return true;
    }

    /**
     * Returns without sending when no close action can be built or no terminal exists. It passes
     * true to submit, which the checker receives as its force argument.
     */
    private void closePosition(String symbol, long position) {
        TradeAction action = buildCloseAction(symbol, position);
        if (action == null) {
            return;
        }

        TerminalTrade terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }

        submit(action, true);
    }

    /**
     * Builds an action that reverses an open position: same volume, priceClose as price, the
     * position id, and type 1 for a buy position, otherwise 0. Returns null when symbol info,
     * symbol, terminal or the position is missing.
     */
    private TradeAction buildCloseAction(String symbol, long position) {
        SymbolInfo symbolInfo = getSymbolInfo();
        if (symbolInfo == null) {
            return null;
        }

        TerminalTrade terminal = Terminal.peekInstance();
        if (symbol == null || terminal == null) {
            return null;
        }

        TradePosition pos = terminal.tradePositionGet(symbol, position);
        if (pos == null) {
            return null;
        }

        TradeAction action = new TradeAction();
        action.symbol = symbol;
        action.volume = pos.volume;
        action.order = 0;
        action.setFlag(1L);
        action.price = pos.priceClose;
        action.triggerPrice = 0.0;
        action.sl = 0.0;
        action.tp = 0.0;
        action.timeType = 0;
        action.timeValue = 0;
        action.type = pos.isBuy() ? 1 : 0;
        action.position = pos.id;

        // Execution modes map 0→0, 2→3 and 3→4, and mode 1 maps to 2 with a deviation from
        // settings. Any other mode leaves action.action as the new TradeAction set it.
        switch (symbolInfo.tradeExecMode) {
            case 0:
                action.action = 0;
                break;

            case 1:
                long instantMaxVolume = symbolInfo.instantValue;
                // An instantValue of 0 disables the volume cap. Example: instantValue 100 with
                // volume 150 falls back to action 0, while volume 80 takes action 2.
                if (instantMaxVolume != 0 && action.volume > instantMaxVolume) {
                    action.action = 0;
                } else {
                    action.action = 2;
                    action.fillType = 0;
                    action.deviation = Settings.getInt("Trade.Deviation", 0);
                }
                break;

            case 2:
                action.action = 3;
                break;

            case 3:
                action.action = 4;
                break;
        }

        // This runs after the switch, so it overrides the fillType 0 set in mode 1. Flag bit 2
        // takes precedence over bit 1, and type 2 is used when neither is set.
        if ((symbolInfo.tradeFillFlags & 2) != 0) {
            action.fillType = 1;

        } else if ((symbolInfo.tradeFillFlags & 1) != 0) {
            action.fillType = 0;

        } else {
            action.fillType = 2;
        }

        return action;
    }

    /**
     * Volume is already in the stored long units here; nothing is sent when fillOrderAction
     * returns false.
     */
    private void sendOrder(String symbol, long volume, int type, double price, double sl, double tp) {
        TradeAction action = new TradeAction();
        if (!fillOrderAction(symbol, volume, type, price, sl, tp, action)) {
            return;
        }
        submit(action, false);
    }

    private void submit(TradeAction action, boolean closePosition) {
        // Only NONE lets the action through; TRUE and FALSE both return before any request is
        // created.
        switch (checker.checkTrade(action, closePosition)) {
            case TRUE:
            case FALSE:
                return;
            default:
                break;
        }

        synchronized (pendingTrades) {
            // The last submitted volume is saved under "Trade.Volume" before the request is
            // queued.
            Settings.setLong("Trade.Volume", action.volume);
            // The controller registers itself as the request's listener, so results come back
            // through onTradeResult.
            pendingTrades.add(TradeRequest.create(this, action));
        }

    }

    // trade result, remove pending request
    @Override
    public void onTradeResult(TradeRequest request, boolean finish, int errorCode, TradeResult result) {
        // Every result is forwarded first, including ones that are not final; only a final one
        // changes pendingTrades.
        TradeRequest.TradeRequestListener listener = this.listener.get();
        if (listener != null) {
            listener.onTradeResult(request, finish, errorCode, result);
        }

        if (!finish) {
            return;
        }

        synchronized (pendingTrades) {
            for (int i = 0; i < pendingTrades.size(); i++) {
                final TradeRequest pendingRequest = pendingTrades.get(i);
                if (pendingRequest == request) {
                    // Removes by swapping the match with the last element and dropping the tail,
                    // so list order is not kept. Example: removing A from [A, B, C] leaves [C, B].
                    // A request that is not in the list is ignored.
                    pendingTrades.set(i, pendingTrades.get(pendingTrades.size() - 1));
                    pendingTrades.remove(pendingTrades.size() - 1);
                    return;
                }
            }
        }
    }

    /////////////////////
    // misc
    public int getDigits() {
        SelectedRecord record = getSelectedRecord();
        // Falls back to 5 digits when no selected record exists.
        return record != null ? (int) record.digits : 5;
    }

    /**
     * Static, so all controllers share these values; stop loss and take profit are in points, and
     * 0 means none is set.
     */
    private static long stopLoss = 0;
    private static long takeProfit = 0;
    /**
     * Volume as a double, converted by CoinConverter.toSatoshis whenever an order is built.
     */
    private static double volume = 1.0;

    public long getStopLoss() {
        return stopLoss;
    }

    public SelectedRecord getSelectedRecord() {
        TerminalSelected terminal = Terminal.peekInstance();
        if (terminal == null) {
            return null;
        }

        return terminal.selectedGet(symbol);
    }

    public SymbolInfo getSymbolInfo() {
        TerminalSymbols terminal = Terminal.peekInstance();
        return terminal != null ? terminal.symbolsInfo(symbol) : null;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getTakeProfit() {
        return takeProfit;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * Uses the shared volume, stop loss and take profit with the caller's type and prices. When
     * trading is not allowed, it shows a toast only if context is non-null and sends nothing.
     */
    public void requestTrade(Context context, int type, double price, double triggerPrice) {
        TerminalTrade terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }

        if (!terminal.tradeAllowed()) {
            if (context != null) {
                Toast.makeText(context, R.string.request_tarde_disabled, Toast.LENGTH_LONG).show();
            }
            return;
        }

        TradeAction action = new TradeAction();
        if (!fillBookTradeAction(symbol, volume, type, price, triggerPrice, stopLoss, takeProfit, action)) {
            return;
        }

        submit(action, false);
    }

    public void closeCurrentPosition(long positionId) {
        closePosition(symbol, positionId);
    }

    /**
     * Unlike the book path, price stays 0 unless mode 1 is within its volume cap, where the given
     * price is used. fillType is set only in mode 1 within the cap (0), mode 3 (2) and mode 2
     * (from the flags).
     */
    boolean fillOrderAction(final String symbol, long volume, int type, double price, double sl, double tp, TradeAction action) {
        final SymbolInfo item = getSymbolInfo();
        if (item == null) {
            return false;
        }

        action.symbol = symbol;
        action.volume = volume;
        action.order = 0;
        action.price = 0.0;
        action.triggerPrice = 0.0;
        action.sl = sl;
        action.tp = tp;
        action.timeType = 0;
        action.timeValue = 0;
        action.type = type;

        switch (item.tradeExecMode) {
            case 0:
                action.action = 0;
                break;

            case 1:
                long instantMaxVolume = item.instantValue;
                if (instantMaxVolume != 0 && volume > instantMaxVolume) {
                    action.action = 0;
                } else {
                    action.action = 2;
                    action.fillType = 0;

                    // set here price
                    action.price = price;

                    action.deviation = Settings.getInt("Trade.Deviation", 0);
                }
                break;

            case 2:
                action.action = 3;
                break;

            case 3:
                action.action = 4;
                action.fillType = 2;
                break;
        }

        // Fill flags decide the fill type only in mode 2 here, whereas buildCloseAction applies
        // them in every mode.
        if (item.tradeExecMode == 2) {
            if ((item.tradeFillFlags & 2) != 0) {
                action.fillType = 1;
            } else if ((item.tradeFillFlags & 1) != 0) {
                action.fillType = 0;
            } else {
                action.fillType = 2;
            }
        }
        return true;
    }

    /**
     * Place market order
     * @param isBuy buy or sell type
     */
    public void placeMarketOrder(boolean isBuy) {
        // Buys measure SL and TP from the ask and sells from the bid; both stay 0 when that quote
        // is not positive.
        Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }

        final SelectedRecord record = terminal.selectedGet(symbol);
        if (record == null) {
            return;
        }

        double sl = 0;
        double tp = 0;

        // Example: ask 1.2000, points 0.0001, stopLoss 30 and takeProfit 60 give sl 1.1970 and tp
        // 1.2060 for a buy.
        double points = terminal.booksGetPoints(record.id);
        if (isBuy && record.getAsk() > 0) {
            if (stopLoss > 0) {
                sl = PriceMath.normalize(record.getAsk() - stopLoss * points, record.digits);
            }
            if (takeProfit > 0) {
                tp = PriceMath.normalize(record.getAsk() + takeProfit * points, record.digits);
            }
        }

        if (!isBuy && record.getBid() > 0) {
            if (stopLoss > 0) {
                sl = PriceMath.normalize(record.getBid() + stopLoss * points, record.digits);
            }
            if (takeProfit > 0) {
                tp = PriceMath.normalize(record.getBid() - takeProfit * points, record.digits);
            }
        }

        long volume = CoinConverter.toSatoshis(BooksTradeController.volume);
        // Type 0 is sent for a buy and 1 for a sell; the price may be 0 when no quote exists, and
        // fillOrderAction uses it only in mode 1.
        double price = isBuy ? record.getAsk() : record.getBid();
        sendOrder(record.symbol, volume, isBuy ? 0 : 1, price, sl, tp);
    }

    /**
     * Clamps to the range 0 to 1,000,000,000 points: -5 becomes 0 and 2,000,000,000 becomes
     * 1,000,000,000.
     */
    public void setStopLoss(long stopLoss) {
        if (stopLoss < 0) {
            BooksTradeController.stopLoss = 0;
        } else {
            BooksTradeController.stopLoss = Math.min(stopLoss, 1000000000L);
        }
    }

    public void setTakeProfit(long takeProfit) {
        if (takeProfit < 0) {
            BooksTradeController.takeProfit = 0;
        } else {
            BooksTradeController.takeProfit = Math.min(takeProfit, 1000000000L);
        }
    }

    public void setVolume(double volume) {
        // Any non-positive value, and NaN, since the comparison is false for it, is stored as 0.
        BooksTradeController.volume = volume > 0 ? volume : 0;
    }
}
