package net.syronix.stubs;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the trade server behind the terminal's trade base (see NativeCore): for each
 * account (the trade base's path) its balance, open positions (hedging), pending orders, and the
 * history of its orders and deals. Requests are checked as a trade server would, by the symbol's
 * specification (volume min/max/step, stops level, trade mode) and the free margin, and filled at
 * the current prices of MarketCore: market orders become positions at ask (buy) or bid (sell),
 * pending orders wait and trigger when a tick crosses their price, as positions do at their stop
 * loss or take profit. A hedging account (its group's type 2) keeps each deal's position; a
 * netting one keeps one position a symbol, which deals add to, reduce or turn. Each request's
 * outcome is a TradeResult kept by request id and published: 27 (retcode, request id, result),
 * 1013 for a final one, 29 (0) when positions or orders change, 29 (1) when a tick moves their
 * profit. The deposit, currency and leverage are the account's on its server (AccountsCore), and
 * requests need it connected (status 4). Reset from NativeCore.reset().
 */
public final class TradeCore {
    /** Set by a test: the next deal is requoted (10004) at the current prices. */
    public static boolean requoteNext;

    /** An open position. Its id is the ticket of the order that opened it. */
    public static final class Position {
        public long id;
        public String symbol;
        public int action;
        public long volume;
        public double priceOpen, sl, tp;
        public long date;
    }

    /** A deal and the position it opened or closed, for the history. */
    public static final class Deal {
        public final TradeDeal deal;
        public final long position;

        Deal(TradeDeal deal, long position) {
            this.deal = deal;
            this.position = position;
        }
    }

    public static final class Account {
        public double balance;
        public String currency = "USD";
        public int leverage = 100;
        public boolean hedging = true;
        public boolean riskAccepted = true;
        public final List<Position> positions = new ArrayList<>();
        /** The pending orders, as the app reads them (state 1, placed). */
        public final List<TradeOrder> orders = new ArrayList<>();
        public final List<TradeOrder> historyOrders = new ArrayList<>();
        public final List<Deal> deals = new ArrayList<>();
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<Integer, TradeResult> results = new HashMap<>();
    /** The account whose trade base is loaded, null while none is. */
    public static Account current;
    private static long nextTicket;
    private static int nextRequest;

    private TradeCore() {}

    public static void reset() {
        accounts.clear();
        results.clear();
        current = null;
        requoteNext = false;
        nextTicket = 1000;
        nextRequest = 1;
    }

    /**
     * Loads the trade base at path (".../server/trade/login/"): that account's state, made on the
     * first load from the account its server holds, its deposit paid in as the first deal. Its
     * group says whether it hedges (type 2) and whether the risk warning must be accepted first.
     */
    public static boolean load(String path) {
        if (path == null)
            return false;
        final String[] parts = path.replaceAll("/+$", "").split("/");
        if (parts.length < 3)
            return false;
        final String server = parts[parts.length - 3];
        final String login = parts[parts.length - 1];
        current = accounts.get(server + "/" + login);
        if (current == null) {
            current = new Account();
            final AccountsCore.Server host = AccountsCore.find(server);
            final AccountsCore.TradeAccount account = host == null ? null : host.accounts.get(Long.parseLong(login));
            if (account != null) {
                current.currency = account.currency == null ? "USD" : account.currency;
                current.leverage = account.leverage > 0 ? account.leverage : 100;
                for (int i = 0; i < host.groups.length(); i++)
                    if (host.groups.optJSONObject(i).optString("name").equals(account.group)) {
                        current.hedging = host.groups.optJSONObject(i).optInt("type") == 2;
                        current.riskAccepted = !host.groups.optJSONObject(i).optBoolean("riskWarning");
                    }
                pay(current, account.deposit, "Deposit");
            }
            accounts.put(server + "/" + login, current);
        }
        return true;
    }

    private static boolean connected() {
        return current != null && AccountsCore.status == 4;
    }

    /** Trading needs the connection, the risk warning accepted and the trading (not investor) password. */
    public static boolean allowed() {
        return connected() && current.riskAccepted && !AccountsCore.investor;
    }

    public static void shutdown() {
        current = null;
    }

    private static void pay(Account account, double amount, String comment) {
        account.balance += amount;
        account.deals.add(new Deal(new TradeDeal(nextTicket++, 0, "", 2, 0, now(), 0, 0, 0, 0, amount, 0, 0, 0, 0, 2,
                comment, "", 0, false), 0));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    // prices, volumes and money

    private static SymbolInfo info(String symbol) {
        return symbol == null ? null : MarketCore.info(symbol);
    }

    private static double bid(String symbol) {
        return MarketCore.selectedRecord(symbol).getBid();
    }

    private static double ask(String symbol) {
        return MarketCore.selectedRecord(symbol).getAsk();
    }

    /** Buy types (buy, buy limit, buy stop, buy stop limit) are even. */
    private static boolean isBuy(int type) {
        return type % 2 == 0;
    }

    private static double lots(long volume) {
        return volume / 100000000.0;
    }

    private static double round(double value, int digits) {
        return Math.round(value * Math.pow(10, digits)) / Math.pow(10, digits);
    }

    /** A currency's rate in another, by their symbol (or through USD); 1 when none is known. */
    private static double rate(String from, String to) {
        if (from == null || from.equals(to))
            return 1;
        if (MarketCore.symbol(from + to) != null)
            return bid(from + to);
        if (MarketCore.symbol(to + from) != null)
            return 1 / bid(to + from);
        return from.equals("USD") || to.equals("USD") ? 1 : rate(from, "USD") * rate("USD", to);
    }

    /** An amount in a currency, in the account's. */
    private static double toAccount(double amount, String currency) {
        return amount * rate(currency, current.currency);
    }

    private static double profit(String symbol, int action, long volume, double priceOpen, double priceClose) {
        final SymbolInfo info = info(symbol);
        final double move = action == 0 ? priceClose - priceOpen : priceOpen - priceClose;
        return round(toAccount(move * lots(volume) * info.tradeContractSize, info.currencyProfit), 2);
    }

    private static double closePrice(Position position) {
        return position.action == 0 ? bid(position.symbol) : ask(position.symbol);
    }

    private static double profit(Position position) {
        return profit(position.symbol, position.action, position.volume, position.priceOpen, closePrice(position));
    }

    private static double margin(String symbol, long volume, double price) {
        final SymbolInfo info = info(symbol);
        return round(toAccount(lots(volume) * info.tradeContractSize * price / current.leverage, info.currencyProfit), 2);
    }

    private static double margin(Account account) {
        double margin = 0;
        for (Position position : account.positions)
            margin += margin(position.symbol, position.volume, position.priceOpen);
        return margin;
    }

    private static double equity(Account account) {
        double equity = account.balance;
        for (Position position : account.positions)
            equity += profit(position);
        return equity;
    }

    public static boolean info(TradeInfoRecord record) {
        if (current == null)
            return false;
        record.balance = round(current.balance, 2);
        record.equity = round(equity(current), 2);
        record.profit = round(record.equity - record.balance, 2);
        record.margin = round(margin(current), 2);
        record.marginFree = round(record.equity - record.margin, 2);
        record.marginLevel = record.margin > 0 ? round(record.equity / record.margin * 100, 2) : 0;
        record.hasMarginCall = record.margin > 0 && record.marginLevel < 100;
        record.digits = 2;
        return true;
    }

    // what the app reads

    private static Position position(long id) {
        if (current != null)
            for (Position position : current.positions)
                if (position.id == id)
                    return position;
        return null;
    }

    private static TradeOrder order(long ticket) {
        if (current != null)
            for (TradeOrder order : current.orders)
                if (order.order == ticket)
                    return order;
        return null;
    }

    public static TradePosition record(Position p) {
        final SymbolInfo info = info(p.symbol);
        final TradePosition record = new TradePosition(p.symbol, p.id, (byte) info.digits, (byte) 2, info.tradeTickSize,
                Math.pow(10, -info.digits), p.volume, p.priceOpen, p.action, p.sl, p.tp, p.date, "", true, true, "");
        record.priceClose = closePrice(p);
        record.profit = profit(p);
        return record;
    }

    public static List<TradePosition> positions() {
        final List<TradePosition> list = new ArrayList<>();
        if (current != null)
            for (Position position : current.positions)
                list.add(record(position));
        return list;
    }

    /** A position by id, or with id -1 the first one on the symbol. */
    public static TradePosition position(String symbol, long id) {
        if (current != null)
            for (Position position : current.positions)
                if (id == -1 ? position.symbol.equals(symbol) : position.id == id)
                    return record(position);
        return null;
    }

    /** Brings the app's copy of a position up to date (its private update); false once it's gone. */
    public static boolean update(TradePosition record) {
        final Position position = position(record.id);
        if (position == null)
            return false;
        call(record, "update", new Class<?>[] {double.class, double.class, double.class, long.class},
                closePrice(position), profit(position), 0.0, position.volume);
        return true;
    }

    public static List<TradeOrder> orders() {
        final List<TradeOrder> list = new ArrayList<>();
        if (current != null)
            for (TradeOrder order : current.orders)
                list.add(copy(order));
        return list;
    }

    public static TradeOrder order(long ticket, boolean history) {
        if (current == null)
            return null;
        for (TradeOrder order : history ? current.historyOrders : current.orders)
            if (order.order == ticket)
                return copy(order);
        return null;
    }

    public static boolean update(TradeOrder record) {
        if (order(record.order) == null)
            return false;
        call(record, "update", new Class<?>[] {double.class}, isBuy(record.type) ? ask(record.symbol) : bid(record.symbol));
        return true;
    }

    private static TradeOrder copy(TradeOrder o) {
        final TradeOrder copy = newOrder(o.order, o.symbol, o.type, o.state, o.volumeInitial, o.volumeCurrent, o.priceOpen,
                o.priceTrigger, o.sl, o.tp, o.expirationType, o.expirationDate, o.dateSetup, o.dateDone, o.reason,
                o.getFillPolicy());
        if (o.state == TradeOrder.ORDER_STATE_PLACED)
            copy.priceCurrent = isBuy(o.type) ? ask(o.symbol) : bid(o.symbol);
        return copy;
    }

    private static TradeOrder newOrder(long ticket, String symbol, int type, int state, long volumeInitial, long volumeCurrent,
                                       double price, double trigger, double sl, double tp, int timeType, long timeValue,
                                       long setup, long done, int reason, int fill) {
        final SymbolInfo info = info(symbol);
        return new TradeOrder(ticket, symbol, "", type, (byte) info.digits, 2, info.tradeTickSize, Math.pow(10, -info.digits),
                state, volumeInitial, volumeCurrent, price, trigger, sl, tp, timeType, timeValue, setup, done, "", reason,
                true, fill);
    }

    /** A trade of the other side on the symbol is open (hedging lets them close each other). */
    public static boolean closeByEnabled(String symbol, long id) {
        final Position position = position(id);
        if (position == null)
            return false;
        for (Position other : current.positions)
            if (other.symbol.equals(symbol) && other.action != position.action)
                return true;
        return false;
    }

    // checks

    private static boolean volumeValid(SymbolInfo info, long volume) {
        return volume >= info.volumeMin && volume <= info.volumeMax
                && (info.volumeStep <= 0 || (volume - info.volumeMin) % info.volumeStep == 0);
    }

    /**
     * Stops against a reference price: a buy's stop loss below and take profit above it by the
     * stops level at least, a sell's the other way round; 0 is no stop.
     */
    private static boolean stopsValid(SymbolInfo info, boolean buy, double reference, double sl, double tp) {
        final double level = Math.max(info.tradeStopsLevel, 1) * Math.pow(10, -info.digits) - 1e-9;
        if (buy)
            return (sl == 0 || sl <= reference - level) && (tp == 0 || tp >= reference + level);
        return (sl == 0 || sl >= reference + level) && (tp == 0 || tp <= reference - level);
    }

    /** A pending order's price against the market: limits below (buy) or above, stops the other way. */
    private static boolean priceValid(SymbolInfo info, int type, double price, double trigger) {
        final double level = info.tradeStopsLevel * Math.pow(10, -info.digits) - 1e-9;
        final double ask = ask(info.symbol);
        final double bid = bid(info.symbol);
        switch (type) {
            case 2: return price <= ask - level;
            case 3: return price >= bid + level;
            case 4: return price >= ask + level;
            case 5: return price <= bid - level;
            case 6: return price >= ask + level && trigger > 0 && trigger <= price - level;
            case 7: return price <= bid - level && trigger >= price + level;
            default: return false;
        }
    }

    /** 0 when the request can go, else the retcode a trade server would reject it with. */
    public static int check(TradeAction a) {
        if (!connected())
            return 10031;
        if (!allowed())
            return 10017;
        final SymbolInfo info = info(a.symbol);
        if (info == null)
            return 10013;
        if (info.tradeMode == SymbolInfo.TRADE_DISABLED)
            return 10017;
        switch (a.action) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
            case 4: {
                if (a.type != 0 && a.type != 1)
                    return 10013;
                if (a.position != 0) {
                    final Position position = position(a.position);
                    if (position == null)
                        return 10036;
                    if (position.action == a.type || !position.symbol.equals(a.symbol))
                        return 10013;
                    return a.volume > 0 && a.volume <= position.volume && volumeValid(info, a.volume) ? 0 : 10014;
                }
                if (!volumeValid(info, a.volume))
                    return 10014;
                if (!stopsValid(info, a.type == 0, a.type == 0 ? bid(a.symbol) : ask(a.symbol), a.sl, a.tp))
                    return 10016;
                final double price = a.type == 0 ? ask(a.symbol) : bid(a.symbol);
                return equity(current) - margin(current) < margin(a.symbol, a.volume, price) ? 10019 : 0;
            }
            case 5:
                if (a.type < 2 || a.type > 7)
                    return 10013;
                if (!volumeValid(info, a.volume))
                    return 10014;
                if (!priceValid(info, a.type, a.price, a.triggerPrice))
                    return 10015;
                if (!stopsValid(info, isBuy(a.type), a.type >= 6 ? a.triggerPrice : a.price, a.sl, a.tp))
                    return 10016;
                return (a.timeType == 2 || a.timeType == 3) && a.timeValue <= now() ? 10022 : 0;
            case 6: {
                final Position position = position(a.position);
                if (position == null)
                    return 10036;
                return stopsValid(info, position.action == 0, closePrice(position), a.sl, a.tp) ? 0 : 10016;
            }
            case 7: {
                final TradeOrder order = order(a.order);
                if (order == null)
                    return 10035;
                if (!priceValid(info, order.type, a.price, a.triggerPrice))
                    return 10015;
                if (!stopsValid(info, isBuy(order.type), order.type >= 6 ? a.triggerPrice : a.price, a.sl, a.tp))
                    return 10016;
                return (a.timeType == 2 || a.timeType == 3) && a.timeValue <= now() ? 10022 : 0;
            }
            case 8:
                return order(a.order) == null ? 10035 : 0;
            case 10: {
                final Position position = position(a.position);
                final Position by = position(a.position_by);
                if (position == null || by == null)
                    return 10036;
                return position.symbol.equals(by.symbol) && position.action != by.action ? 0 : 10013;
            }
            default:
                return 10013;
        }
    }

    /** The volume of a close fits the position (min, step, at most its volume). */
    public static boolean checkVolume(TradeAction a) {
        final Position position = position(a.position);
        final SymbolInfo info = info(a.symbol);
        return position != null && info != null && a.volume > 0 && a.volume <= position.volume
                && (a.volume == position.volume || volumeValid(info, a.volume));
    }

    // requests

    /**
     * Takes a request: the server checks and fills it as the main looper gets to it, as a reply
     * comes over the network, and the app hears the outcome through the events. A negative return
     * is the error of a request that could not be sent (no connection).
     */
    public static int send(TradeAction request) {
        if (!connected())
            return -10031;
        final int id = nextRequest++;
        final TradeAction a = (TradeAction) request.clone();
        new Handler(Looper.getMainLooper()).post(() -> process(id, a));
        return id;
    }

    private static void process(int id, TradeAction a) {
        if (!connected())
            return;
        final int check = check(a);
        final TradeResult result;
        if (check != 0)
            result = result(check, a, 0, 0, 0, 0);
        else if (a.action == 0)
            result = result(10005, a, 0, 0, a.volume, 0);
        else if (a.action <= 4 && requoteNext) {
            requoteNext = false;
            result = result(10004, a, 0, 0, a.volume, 0);
        } else
            result = execute(a);
        results.put(id, result);
        Publisher.pumpMessage(27, result.retcode, id, result);
        if (result.retcode != 10004 && result.retcode != 10005 && result.retcode != 10008)
            Publisher.pumpMessage(1013, result.retcode, id, result);
        if (result.retcode == 10008 || result.retcode == 10009)
            Publisher.pumpMessage(29, 0, 0, null);
    }

    public static TradeResult result(int request) {
        return results.get(request);
    }

    private static TradeResult result(int retcode, TradeAction action, long deal, long order, long volume, double price) {
        final SymbolInfo info = info(action.symbol);
        final double bid = info == null ? 0 : bid(action.symbol);
        final double ask = info == null ? 0 : ask(action.symbol);
        try {
            final Constructor<TradeResult> constructor = TradeResult.class.getDeclaredConstructor(int.class, TradeAction.class,
                    long.class, long.class, long.class, double.class, String.class, long.class, double.class, double.class,
                    int.class, long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(retcode, action, deal, order, volume, price, "", now(), bid, ask,
                    info == null ? 0 : info.digits, info == null ? 0L : (long) info.tradeInstantTimeout);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static TradeResult execute(TradeAction a) {
        switch (a.action) {
            case 5: {
                final long ticket = nextTicket++;
                current.orders.add(newOrder(ticket, a.symbol, a.type, TradeOrder.ORDER_STATE_PLACED, a.volume, a.volume,
                        a.price, a.triggerPrice, a.sl, a.tp, a.timeType, a.timeValue, now(), 0, 0, a.fillType));
                return result(10008, a, 0, ticket, a.volume, a.price);
            }
            case 6: {
                final Position position = position(a.position);
                position.sl = a.sl;
                position.tp = a.tp;
                return result(10009, a, 0, 0, position.volume, 0);
            }
            case 7: {
                final TradeOrder o = order(a.order);
                current.orders.set(current.orders.indexOf(o), newOrder(o.order, o.symbol, o.type, o.state, o.volumeInitial,
                        o.volumeCurrent, a.price, a.triggerPrice, a.sl, a.tp, a.timeType, a.timeValue, o.dateSetup, 0, 0,
                        o.getFillPolicy()));
                return result(10009, a, 0, o.order, o.volumeCurrent, a.price);
            }
            case 8: {
                final TradeOrder o = order(a.order);
                finish(o, TradeOrder.ORDER_STATE_CANCELED, 0);
                return result(10009, a, 0, o.order, o.volumeCurrent, o.priceOpen);
            }
            case 10: {
                final Position position = position(a.position);
                final Position by = position(a.position_by);
                final long volume = Math.min(position.volume, by.volume);
                final long ticket = nextTicket++;
                current.historyOrders.add(newOrder(ticket, a.symbol, TradeOrder.OP_CLOSE_BY, TradeOrder.ORDER_STATE_FILLED,
                        volume, 0, by.priceOpen, 0, 0, 0, 0, 0, now(), now(), 0, 0));
                // the position closes at the opposite one's open price: its profit is the difference
                final long deal = close(position, volume, by.priceOpen, ticket, 3, 0);
                close(by, volume, by.priceOpen, ticket, 3, 0);
                return result(10009, a, deal, ticket, volume, by.priceOpen);
            }
            default: {
                final double price = a.type == 0 ? ask(a.symbol) : bid(a.symbol);
                final long ticket = nextTicket++;
                current.historyOrders.add(newOrder(ticket, a.symbol, a.type, TradeOrder.ORDER_STATE_FILLED, a.volume, 0, price,
                        0, a.sl, a.tp, 0, 0, now(), now(), 0, a.fillType));
                return result(10009, a, fill(a, ticket), ticket, a.volume, price);
            }
        }
    }

    /**
     * Fills a deal at the market: in a hedging account a position of its own (or the one it
     * closes), in a netting one the symbol's position. Returns the deal's ticket.
     */
    private static long fill(TradeAction a, long order) {
        final double price = a.type == 0 ? ask(a.symbol) : bid(a.symbol);
        final Position held = current.hedging ? position(a.position) : netted(a.symbol);
        if (held == null)
            return open(a.symbol, a.type, a.volume, price, a.sl, a.tp, order);
        if (held.action == a.type)
            return add(held, a.volume, price, a.sl, a.tp, order);
        if (a.volume <= held.volume)
            return close(held, a.volume, price, order, 1, 0);
        // the deal turns the position: it closes it, the rest opens the other side
        final long rest = a.volume - held.volume;
        final long deal = close(held, held.volume, price, order, 2, 0);
        open(a.symbol, a.type, rest, price, a.sl, a.tp, order);
        return deal;
    }

    private static long open(String symbol, int type, long volume, double price, double sl, double tp, long order) {
        final Position position = new Position();
        position.id = order;
        position.symbol = symbol;
        position.action = type;
        position.volume = volume;
        position.priceOpen = price;
        position.sl = sl;
        position.tp = tp;
        position.date = now();
        current.positions.add(position);
        return deal(symbol, type, 0, volume, price, 0, order, position.id, 0);
    }

    /** A netting account's position on the symbol, null for none. */
    private static Position netted(String symbol) {
        for (Position position : current.positions)
            if (position.symbol.equals(symbol))
                return position;
        return null;
    }

    /** A netting deal on the position's side: the volume adds up, the price averages. */
    private static long add(Position position, long volume, double price, double sl, double tp, long order) {
        position.priceOpen = (position.priceOpen * position.volume + price * volume) / (position.volume + volume);
        position.volume += volume;
        position.sl = sl;
        position.tp = tp;
        return deal(position.symbol, position.action, 0, volume, price, 0, order, position.id, 0);
    }

    /** Closes volume of a position at price, the profit paid to the balance; its deal's ticket. */
    private static long close(Position position, long volume, double price, long order, int entry, int reason) {
        final double profit = profit(position.symbol, position.action, volume, position.priceOpen, price);
        current.balance += profit;
        position.volume -= volume;
        if (position.volume <= 0)
            current.positions.remove(position);
        return deal(position.symbol, 1 - position.action, entry, volume, price, profit, order, position.id, reason);
    }

    private static long deal(String symbol, int action, int entry, long volume, double price, double profit, long order,
                             long position, int reason) {
        final long ticket = nextTicket++;
        current.deals.add(new Deal(new TradeDeal(ticket, order, symbol, action, entry, now(), volume, price, 0, 0, profit, 0,
                0, 0, info(symbol).digits, 2, "", "", reason, false), position));
        return ticket;
    }

    /** Moves a pending order into the history in the given state. */
    private static void finish(TradeOrder o, int state, int reason) {
        current.orders.remove(o);
        current.historyOrders.add(newOrder(o.order, o.symbol, o.type, state, o.volumeInitial,
                state == TradeOrder.ORDER_STATE_FILLED ? 0 : o.volumeCurrent, o.priceOpen, o.priceTrigger, o.sl, o.tp,
                o.expirationType, o.expirationDate, o.dateSetup, now(), reason, o.getFillPolicy()));
    }

    // ticks

    /**
     * A tick of a symbol: pending orders whose price it crossed trigger (a stop limit becomes its
     * limit order), positions reaching their stop loss or take profit close, expired orders go.
     */
    public static void onTick(String symbol) {
        if (current == null)
            return;
        boolean changed = false;
        boolean held = false;
        final double bid = bid(symbol);
        final double ask = ask(symbol);
        for (TradeOrder o : new ArrayList<>(current.orders)) {
            if (!o.symbol.equals(symbol))
                continue;
            held = true;
            final boolean crossed = o.type == 2 ? ask <= o.priceOpen : o.type == 3 ? bid >= o.priceOpen
                    : o.type == 4 || o.type == 6 ? ask >= o.priceOpen : bid <= o.priceOpen;
            if ((o.expirationType == 2 || o.expirationType == 3) && o.expirationDate <= now()) {
                finish(o, TradeOrder.ORDER_STATE_EXPIRED, 0);
                changed = true;
            } else if (crossed && o.type >= 6) {
                current.orders.set(current.orders.indexOf(o), newOrder(o.order, o.symbol, o.type - 4, o.state, o.volumeInitial,
                        o.volumeCurrent, o.priceTrigger, 0, o.sl, o.tp, o.expirationType, o.expirationDate, o.dateSetup, 0,
                        0, o.getFillPolicy()));
                changed = true;
            } else if (crossed) {
                finish(o, TradeOrder.ORDER_STATE_FILLED, 0);
                final TradeAction deal = new TradeAction();
                deal.symbol = symbol;
                deal.type = o.type % 2;
                deal.volume = o.volumeCurrent;
                deal.sl = o.sl;
                deal.tp = o.tp;
                fill(deal, o.order);
                changed = true;
            }
        }
        for (Position p : new ArrayList<>(current.positions)) {
            if (!p.symbol.equals(symbol))
                continue;
            held = true;
            final double price = closePrice(p);
            final boolean stop = p.sl != 0 && (p.action == 0 ? price <= p.sl : price >= p.sl);
            final boolean take = p.tp != 0 && (p.action == 0 ? price >= p.tp : price <= p.tp);
            if (stop || take) {
                final int reason = stop ? TradeOrder.ORDER_REASON_SL : TradeOrder.ORDER_REASON_TP;
                final long ticket = nextTicket++;
                current.historyOrders.add(newOrder(ticket, symbol, 1 - p.action, TradeOrder.ORDER_STATE_FILLED, p.volume, 0,
                        price, 0, 0, 0, 0, 0, now(), now(), reason, 0));
                close(p, p.volume, price, ticket, 1, reason);
                changed = true;
            }
        }
        if (changed || held)
            Publisher.pumpMessage(29, changed ? 0 : 1, 0, null);
    }

    private static void call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            final Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
