package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.DealsInfoRecord;
import net.syronix.metatrader5.types.HistoryInfoRecord;
import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.types.PositionViewInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.types.TradeResult;

/**
 * Stand-in for the natives of TerminalTrade (see NativeCore).
 */
@Implements(value = TerminalTrade.class, isInAndroidSdk = false)
public class ShadowTerminalTrade extends ShadowTerminalSelected {
    @Implementation
    protected boolean tradeLoad(String filename) {
        return NativeCore.loadBase("trade", filename) && TradeCore.load(filename);
    }

    @Implementation
    protected void tradeBaseShutdown(boolean copy) {
        NativeCore.shutdownBase("trade");
        TradeCore.shutdown();
    }

    @Implementation
    protected boolean tradeHistoryPeriod(int type, long from, long to) {
        NativeCore.historyPeriod = type;
        NativeCore.historyFrom = from;
        NativeCore.historyTo = to;
        HistoryCore.periodChanged();
        return true;
    }

    @Implementation
    protected boolean tradeHistorySort(int type, int mode, boolean descending) {
        if (type < 0 || type >= NativeCore.historySortMode.length)
            return false;
        NativeCore.historySortMode[type] = mode;
        NativeCore.historySortDescending[type] = descending;
        return true;
    }

    @Implementation
    protected int tradeHistorySortMode(int type) {
        return NativeCore.historySortMode[type];
    }

    @Implementation
    protected boolean tradeHistorySortDirection(int type) {
        return NativeCore.historySortDescending[type];
    }

    // ---- one-click trading (NativeCore.oneClickAccepted)

    @Implementation
    protected void acceptOneClickTradingDisclaimer(boolean value) {
        NativeCore.oneClickAccepted = value;
        NativeCore.oneClickShown = true;
    }

    @Implementation
    protected boolean isOneClickTradingDisclaimerWasShown() {
        return NativeCore.oneClickShown;
    }

    @Implementation
    protected boolean isOneClickTradingDisclaimerAccepted() {
        return NativeCore.oneClickAccepted;
    }

    // The trade server's part (TradeCore): account, positions, orders, requests.

    @Implementation
    protected void riskAccept(boolean flag) {
        if (TradeCore.current != null)
            TradeCore.current.riskAccepted = flag;
    }

    @Implementation
    protected boolean isRiskAccepted() {
        return TradeCore.current != null && TradeCore.current.riskAccepted;
    }

    @Implementation
    protected boolean tradeAllowed() {
        return TradeCore.allowed();
    }

    @Implementation
    protected boolean tradeAllowedHedge() {
        return TradeCore.current != null && TradeCore.current.hedging;
    }

    @Implementation
    protected boolean tradeIsFIFOMode() {
        return false;
    }

    @Implementation
    protected boolean tradeRegulationProtect() {
        return false;
    }

    @Implementation
    protected boolean tradeGetInfo(TradeInfoRecord info) {
        return TradeCore.info(info);
    }

    @Implementation
    protected boolean tradePositionExist() {
        return TradeCore.current != null && !TradeCore.current.positions.isEmpty();
    }

    @Implementation
    protected boolean tradePositionsGet(List<TradePosition> positions) {
        if (TradeCore.current == null)
            return false;
        positions.addAll(TradeCore.positions());
        return true;
    }

    @Implementation
    protected TradePosition tradePositionGet(String symbol, long position) {
        return TradeCore.position(symbol, position);
    }

    @Implementation
    protected boolean tradePositionExists(TradePosition position) {
        return position != null && TradeCore.position(position.symbol, position.id) != null;
    }

    @Implementation
    protected boolean tradePositionUpdate(TradePosition position) {
        return TradeCore.update(position);
    }

    @Implementation
    protected boolean tradeOrdersGet(List<TradeOrder> orders) {
        if (TradeCore.current == null)
            return false;
        orders.addAll(TradeCore.orders());
        return true;
    }

    @Implementation
    protected TradeOrder tradeOrderGet(long ticket) {
        return TradeCore.order(ticket, false);
    }

    @Implementation
    protected boolean tradeOrderUpdate(TradeOrder order) {
        return TradeCore.update(order);
    }

    @Implementation
    protected TradeOrder tradeHistoryOrder(long ticket) {
        return TradeCore.order(ticket, true);
    }

    @Implementation
    protected boolean tradeIsCloseByEnabled(String symbol, long ticket) {
        return TradeCore.closeByEnabled(symbol, ticket);
    }

    @Implementation
    protected int tradeCheckAction(TradeAction request, boolean calculate) {
        return TradeCore.check(request);
    }

    @Implementation
    protected boolean tradeCheckActionVolume(TradeAction request) {
        return TradeCore.checkVolume(request);
    }

    @Implementation
    protected int tradeRequestSend(TradeAction request) {
        return TradeCore.send(request);
    }

    @Implementation
    protected TradeResult tradeResultGet(long ticket) {
        return TradeCore.result((int) ticket);
    }

    // The history base's part (HistoryCore): positions, deals and orders of the period, per type
    // (0 positions, 1 deals, 2 orders) with its symbol filter and sort, and their summaries.

    @Implementation
    protected boolean tradeHistoryIsReady() {
        return HistoryCore.ready();
    }

    @Implementation
    protected int tradeHistoryPositionsCount() {
        return HistoryCore.positions().size();
    }

    @Implementation
    protected HistoryPosition tradeHistoryPositionAt(int index) {
        final List<HistoryPosition> positions = HistoryCore.positions();
        return index >= 0 && index < positions.size() ? positions.get(index) : null;
    }

    @Implementation
    protected int tradeHistoryDealsCount() {
        return HistoryCore.deals().size();
    }

    @Implementation
    protected TradeDeal tradeHistoryDealAt(int index) {
        final List<TradeDeal> deals = HistoryCore.deals();
        return index >= 0 && index < deals.size() ? deals.get(index) : null;
    }

    @Implementation
    protected int tradeHistoryOrdersCount() {
        return HistoryCore.orders().size();
    }

    @Implementation
    protected TradeOrder tradeHistoryOrderAt(int index) {
        final List<TradeOrder> orders = HistoryCore.orders();
        return index >= 0 && index < orders.size() ? orders.get(index) : null;
    }

    /** A new symbol list starts with all symbols: the type's filter goes; the symbols' count. */
    @Implementation
    protected int tradeHistoryFilter(int type) {
        HistoryCore.filter(type, "");
        return HistoryCore.symbols(type).size();
    }

    @Implementation
    protected void tradeHistoryFilter(int type, String symbol) {
        HistoryCore.filter(type, symbol);
    }

    @Implementation
    protected int tradeHistoryFilterSymbolCount(int type) {
        return HistoryCore.symbols(type).size();
    }

    @Implementation
    protected String tradeHistoryFilterSymbolAt(int type, int index) {
        final List<String> symbols = HistoryCore.symbols(type);
        return index >= 0 && index < symbols.size() ? symbols.get(index) : null;
    }

    @Implementation
    protected boolean tradeHistoryPositionsSummary(PositionViewInfo data) {
        return HistoryCore.positionsSummary(data);
    }

    @Implementation
    protected boolean tradeHistoryDealsSummary(DealsInfoRecord data) {
        return HistoryCore.dealsSummary(data);
    }

    @Implementation
    protected boolean tradeHistoryOrdersSummary(HistoryInfoRecord data) {
        return HistoryCore.ordersSummary(data);
    }
}
