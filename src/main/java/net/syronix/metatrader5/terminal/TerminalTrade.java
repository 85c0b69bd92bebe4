/*
 * Native bindings for the trade base: orders, positions, trade requests, risk and one-click
 * trading disclaimer flags, and history. History tables are chosen by an int type, and each table
 * has its own filter, period and sort. Rows are read through count-and-index accessor pairs. The
 * constructor restores the stored history period and sort settings into the native side, so every
 * instance starts with the saved view.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader5.types.DealsInfoRecord;
import net.syronix.metatrader5.types.HistoryInfoRecord;
import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.types.PositionViewInfo;
import net.syronix.metatrader5.types.SelectedInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.tools.Settings;

import unnamed.HistoryPeriod;
import unnamed.TimeUtils;

public abstract class TerminalTrade extends TerminalSelected {

    public TerminalTrade(Context context) {
        super(context);

        // Runs after super(context), so the native calls inside go to an object whose base classes
        // are already built.
        restoreHistorySettings();
    }

    // Trade base
    protected native boolean tradeLoad(String filename);
    protected native void tradeBaseShutdown(boolean copy);
    public final native void riskAccept(boolean flag);
    public final native boolean isRiskAccepted();
    public final native void acceptOneClickTradingDisclaimer(boolean value);
    public final native boolean isOneClickTradingDisclaimerAccepted();
    public final native boolean isOneClickTradingDisclaimerWasShown();
    public final native boolean tradeRegulationProtect();
    public final native boolean tradeGetInfo(TradeInfoRecord info);
    public final native TradeOrder tradeOrderGet(long ticket);
    public final native boolean tradeOrdersGet(List<TradeOrder> orders);
    public final native boolean tradeOrderUpdate(TradeOrder order);
    public final native boolean tradePositionExist();
    public final native TradePosition tradePositionGet(String symbol, long position);
    public final native boolean tradePositionExists(TradePosition position);
    public final native boolean tradePositionsGet(List<TradePosition> positions);
    public final native boolean tradePositionUpdate(TradePosition position);
    public final native boolean tradeGetProfit(SelectedInfo info, String symbol);
    public final native boolean tradeIsFIFOMode();
    public final native boolean tradeIsCloseByEnabled(String symbol, long ticket);
    public final native TradeOrder tradeHistoryOrder(long ticket);
    /**
     * Each Count and At pair reads rows by index, from 0 up to count minus 1.
     */
    public final native int tradeHistoryOrdersCount();
    public final native TradeOrder tradeHistoryOrderAt(int index);
    public final native int tradeHistoryPositionsCount();
    public final native HistoryPosition tradeHistoryPositionAt(int index);
    public final native int tradeHistoryDealsCount();
    public final native TradeDeal tradeHistoryDealAt(int index);
    /**
     * Filter calls take the same int type that selects the history table in tradeHistorySort.
     */
    public final native int tradeHistoryFilterSymbolCount(int type);
    public final native String tradeHistoryFilterSymbolAt(int type, int index);
    public final native int tradeHistoryFilter(int type);
    public final native void tradeHistoryFilter(int type, String symbol);
    public final native boolean tradeHistoryPeriod(int type, long from, long to);
    public final native boolean tradeHistorySort(int type, int mode, boolean descending);
    public final native int tradeHistorySortMode(int type);
    public final native boolean tradeHistorySortDirection(int type);
    public final native int tradeCheckAction(TradeAction request, boolean calculate);
    public final native boolean tradeCheckActionVolume(TradeAction request);
    public final native int tradeRequestSend(TradeAction request);
    public final native TradeResult tradeResultGet(long ticket);
    public final native boolean tradeAllowed();
    public final native boolean tradeAllowedHedge();
    public final native boolean tradeHistoryIsReady();
    public final native boolean tradeHistoryOrdersSummary(HistoryInfoRecord data);
    public final native boolean tradeHistoryPositionsSummary(PositionViewInfo data);
    public final native boolean tradeHistoryDealsSummary(DealsInfoRecord data);

    /**
     * Adds one to the stored success counter only for retcodes 10009 and 10010. For example, a
     * counter of 4 with 10009 becomes 5, and any other code leaves it unchanged.
     */
    private static void tradeDealsCounter(int retcode) {
        // request done or done partially
        final boolean success = retcode == 10009 ||
                retcode == 10010;
        if (success) {
            long deals = Settings.getLong("Trade.SuccessCounter", 0);
            Settings.setLong("Trade.SuccessCounter",deals + 1);
        }
    }


    /**
     * With no stored period, history covers period 0 from periodStart(0, now) to now. The sort
     * types are 0 positions, 1 deals, 2 orders (the history tabs). Each defaults to mode 2 with
     * descending false.
     */
    protected void restoreHistorySettings() {
        long date_to = TimeUtils.currentTime();
        long date_dt = TimeUtils.periodStart(0, date_to);
        int period = 0;
        // Only a stored HistoryPeriod replaces the defaults, and it replaces period, from and to
        // together. A null or differently typed value keeps the computed defaults.
        final Object trade = Settings.getObject("History.Period.Entity");
        if (trade instanceof HistoryPeriod) {
            HistoryPeriod p = (HistoryPeriod) trade;
            period = p.getPeriod();
            date_dt = p.getFrom();
            date_to = p.getTo();
        }
        tradeHistoryPeriod(period, date_dt, date_to);

        // Each settings key pairs with one type: Positions with 0, Orders with 2, Deals with 1.
        final int positionsSortMode = Settings.getInt("History.Sort.Positions", 2);
        final boolean positionsSortDir = Settings.getBoolean("History.Sort.Positions.Direction", false);
        tradeHistorySort(0, positionsSortMode, positionsSortDir);

        final int ordersSortMode = Settings.getInt("History.Sort.Orders", 2);
        final boolean ordersSortDir = Settings.getBoolean("History.Sort.Orders.Direction", false);
        tradeHistorySort(2, ordersSortMode, ordersSortDir);

        final int dealsSortMode = Settings.getInt("History.Sort.Deals", 2);
        final boolean dealsSortDir = Settings.getBoolean("History.Sort.Deals.Direction", false);
        tradeHistorySort(1, dealsSortMode, dealsSortDir);
    }
}
