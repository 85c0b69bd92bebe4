/*
 * Every call reads TradeCore.current afresh and keeps the deals and history orders that fall in
 * NativeCore's period; only the three symbol filters and a version counter are held here. Only
 * after periodChanged() has run do trade events on channel 29 republish 1027, because that is
 * where the listener is subscribed, once, guarded by hasHandler. Lists are sorted by
 * NativeCore.historySortMode and historySortDescending for their type, and each summary total is
 * rounded to two decimals.
 */
package net.syronix.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;

import net.syronix.metatrader5.types.DealsInfoRecord;
import net.syronix.metatrader5.types.HistoryInfoRecord;
import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.types.PositionViewInfo;
import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.ui.Publisher;

import unnamed.EventListener;

/**
 * Stand-in for the terminal's history base (see NativeCore): the history of the account whose trade
 * base is loaded, made of what the trade server (TradeCore) did for it: its deals, each with the
 * position it opened or closed, and its finished orders. For the period NativeCore keeps, each type
 * (0 positions, 1 deals, 2 orders) gives its records with that type's symbol filter, sorted by the
 * type's mode and direction, the symbols it can be filtered by, and its summary. A position is
 * made from its deals and shows once a deal closed some of it (by its last close); balance
 * operations show among the positions too. Sort modes: 1 ticket, 2 time, 3 type, 4 volume,
 * 5 symbol, 6 price, 13 profit, 14 state. 1027 is published when the history changes: a new
 * period, or a deal or order of the trade server (29 with 0). Reset from NativeCore.reset().
 */
public final class HistoryCore {
    /** The symbol filter of each type, "" for all symbols. */
    private static final String[] filters = {"", "", ""};
    private static int version;
    private static final EventListener tradeChanged = (what, unused, data) -> {
        if (what == 0)
            changed();
    };

    private HistoryCore() {}

    static void reset() {
        Arrays.fill(filters, "");
    }

    public static boolean ready() {
        return TradeCore.current != null;
    }

    /** A new period: its history is there at once. */
    static void periodChanged() {
        if (!Publisher.hasHandler(29, tradeChanged))
            Publisher.subscribe(29, tradeChanged);
        changed();
    }

    private static void changed() {
        // a new number each time: the bus drops a message that repeats the last one
        Publisher.pumpMessage(1027, ++version, 0, null);
    }

    /** A time of the period: the custom one (4) ends where it says, the others go on to now. */
    private static boolean inPeriod(long time) {
        return time >= NativeCore.historyFrom && (NativeCore.historyPeriod != 4 || time <= NativeCore.historyTo);
    }

    // the records of a type in the period, filtered by symbol or not

    private static List<TradeDeal> deals(boolean filtered) {
        final List<TradeDeal> list = new ArrayList<>();
        if (TradeCore.current != null)
            for (TradeCore.Deal deal : TradeCore.current.deals)
                if (inPeriod(deal.deal.date) && (!filtered || matches(1, deal.deal.symbol)))
                    list.add(deal.deal);
        return list;
    }

    private static List<TradeOrder> orders(boolean filtered) {
        final List<TradeOrder> list = new ArrayList<>();
        if (TradeCore.current != null)
            for (TradeOrder order : TradeCore.current.historyOrders)
                if (inPeriod(order.dateDone) && (!filtered || matches(2, order.symbol)))
                    list.add(order);
        return list;
    }

    private static List<HistoryPosition> positions(boolean filtered) {
        final List<HistoryPosition> list = new ArrayList<>();
        if (TradeCore.current == null)
            return list;
        final Map<Long, List<TradeDeal>> byPosition = new LinkedHashMap<>();
        for (TradeCore.Deal deal : TradeCore.current.deals) {
            final TradeDeal d = deal.deal;
            if (d.action > 1) {
                if (inPeriod(d.date))
                    list.add(new HistoryPosition(d.deal, d.symbol, d.action, d.order_reason, 0, d.date, 0, 0, 0, 0, 0,
                            d.commission, d.commissionFee, d.swap, d.profit, 0, 0, d.digits, d.digitsCurrency, d.comment));
            } else {
                byPosition.computeIfAbsent(deal.position, id -> new ArrayList<>()).add(d);
            }
        }
        for (Map.Entry<Long, List<TradeDeal>> entry : byPosition.entrySet()) {
            final HistoryPosition position = position(entry.getKey(), entry.getValue());
            if (position != null && inPeriod(position.closeTime))
                list.add(position);
        }
        if (filtered)
            list.removeIf(position -> !matches(0, position.symbol));
        return list;
    }

    /** A position from its deals (in their order); null while none closed any of it. */
    private static HistoryPosition position(long id, List<TradeDeal> deals) {
        final TradeDeal first = deals.get(0);
        long openVolume = 0, closeVolume = 0, closeTime = 0;
        double openAmount = 0, closeAmount = 0, commission = 0, fee = 0, swap = 0, profit = 0;
        int closeReason = 0;
        for (TradeDeal deal : deals) {
            if (deal.entry == 0) {
                openVolume += deal.volume;
                openAmount += deal.priceOpen * deal.volume;
            } else {
                closeVolume += deal.volume;
                closeAmount += deal.priceOpen * deal.volume;
                closeTime = deal.date;
                closeReason = deal.order_reason;
                profit += deal.profit;
            }
            commission += deal.commission;
            fee += deal.commissionFee;
            swap += deal.swap;
        }
        if (closeVolume == 0 || openVolume == 0)
            return null;
        // the stops: the open position's, else those of the order that opened it
        double sl = 0, tp = 0;
        final TradeOrder opening = TradeCore.order(id, true);
        if (opening != null) {
            sl = opening.sl;
            tp = opening.tp;
        }
        for (TradeCore.Position open : TradeCore.current.positions)
            if (open.id == id) {
                sl = open.sl;
                tp = open.tp;
            }
        return new HistoryPosition(id, first.symbol, first.action, first.order_reason, openVolume, first.date,
                openAmount / openVolume, closeReason, closeVolume, closeTime, closeAmount / closeVolume, commission, fee,
                swap, Math.round(profit * 100) / 100.0, sl, tp, first.digits, first.digitsCurrency, first.comment);
    }

    private static boolean matches(int type, String symbol) {
        return filters[type].isEmpty() || filters[type].equals(symbol);
    }

    // sorting

    private static <T> List<T> sorted(int type, List<T> list, Function<Integer, Function<T, Comparable>> keys) {
        @SuppressWarnings("unchecked")
        Comparator<T> order = Comparator.comparing((Function<T, Comparable>) keys.apply(NativeCore.historySortMode[type]));
        if (NativeCore.historySortDescending[type])
            order = order.reversed();
        list.sort(order);
        return list;
    }

    private static Function<HistoryPosition, Comparable> positionKey(int mode) {
        switch (mode) {
            case 1: return p -> p.id;
            case 3: return p -> p.type;
            case 4: return p -> p.openVolume;
            case 5: return p -> p.symbol;
            case 6: return p -> p.openPrice;
            case 13: return p -> p.profit;
            default: return p -> p.closeTime > 0 ? p.closeTime : p.openTime;
        }
    }

    private static Function<TradeDeal, Comparable> dealKey(int mode) {
        switch (mode) {
            case 1: return d -> d.deal;
            case 3: return d -> d.action;
            case 4: return d -> d.volume;
            case 5: return d -> d.symbol;
            case 6: return d -> d.priceOpen;
            case 13: return d -> d.profit;
            default: return d -> d.date;
        }
    }

    private static Function<TradeOrder, Comparable> orderKey(int mode) {
        switch (mode) {
            case 1: return o -> o.order;
            case 3: return o -> o.type;
            case 4: return o -> o.volumeInitial;
            case 5: return o -> o.symbol;
            case 6: return o -> o.priceOpen;
            case 14: return o -> o.state;
            default: return o -> o.dateDone;
        }
    }

    public static List<HistoryPosition> positions() {
        return sorted(0, positions(true), HistoryCore::positionKey);
    }

    public static List<TradeDeal> deals() {
        return sorted(1, deals(true), HistoryCore::dealKey);
    }

    /** The orders, each a copy, as the app may change them. */
    public static List<TradeOrder> orders() {
        final List<TradeOrder> list = new ArrayList<>();
        for (TradeOrder order : sorted(2, orders(true), HistoryCore::orderKey))
            list.add(TradeCore.order(order.order, true));
        return list;
    }

    // the symbol filter

    /** The symbols a type's records in the period have, in order. */
    public static List<String> symbols(int type) {
        final TreeSet<String> symbols = new TreeSet<>();
        if (type == 0)
            for (HistoryPosition position : positions(false))
                symbols.add(position.symbol);
        else if (type == 1)
            for (TradeDeal deal : deals(false))
                symbols.add(deal.symbol);
        else if (type == 2)
            for (TradeOrder order : orders(false))
                symbols.add(order.symbol);
        symbols.remove("");
        return new ArrayList<>(symbols);
    }

    public static void filter(int type, String symbol) {
        if (type >= 0 && type < filters.length)
            filters[type] = symbol == null ? "" : symbol;
    }

    // summaries

    /** Money of deals or positions: trading profit, swap, commission, fee, and the balance operations. */
    private static final class Totals {
        double buysell, swap, commission, fee, deposit, withdrawal, credit, other;

        void add(int type, double profit, double swap, double commission, double fee) {
            this.swap += swap;
            this.commission += commission;
            this.fee += fee;
            if (type <= 1)
                buysell += profit;
            else if (type == 2 && profit >= 0)
                deposit += profit;
            else if (type == 2)
                withdrawal += profit;
            else if (type == 3)
                credit += profit;
            else
                other += profit;
        }

        double profit() {
            return round(buysell + swap + commission + fee);
        }

        /** What the operations did to the balance (credit is not balance). */
        double balance() {
            return round(profit() + deposit + withdrawal + other);
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static boolean positionsSummary(PositionViewInfo info) {
        if (!ready())
            return false;
        final Totals totals = new Totals();
        for (HistoryPosition p : positions(true))
            totals.add(p.type, p.profit, p.storage, p.commission, p.commission_fee);
        info.update(totals.balance(), totals.profit(), round(totals.swap), round(totals.commission), round(totals.fee),
                round(totals.buysell), round(totals.credit), round(totals.deposit), round(totals.withdrawal), 2);
        return true;
    }

    public static boolean dealsSummary(DealsInfoRecord info) {
        if (!ready())
            return false;
        final Totals totals = new Totals();
        for (TradeDeal d : deals(true))
            totals.add(d.action, d.profit, d.swap, d.commission, d.commissionFee);
        info.balance = totals.balance();
        info.profit = totals.profit();
        info.swap = round(totals.swap);
        info.commission = round(totals.commission);
        info.commission_fee = round(totals.fee);
        info.buysell = round(totals.buysell);
        info.credit = round(totals.credit);
        info.deposit = round(totals.deposit);
        info.withdrawal = round(totals.withdrawal);
        info.digits = 2;
        return true;
    }

    public static boolean ordersSummary(HistoryInfoRecord info) {
        if (!ready())
            return false;
        final List<TradeOrder> orders = orders(true);
        info.total = orders.size();
        info.filled = (int) orders.stream().filter(o -> o.state == TradeOrder.ORDER_STATE_FILLED).count();
        info.canceled = (int) orders.stream().filter(o -> o.state == TradeOrder.ORDER_STATE_CANCELED).count();
        return true;
    }
}
