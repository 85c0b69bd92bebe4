package net.syronix.stubs;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.syronix.metatrader5.types.ConGroupCommission;
import net.syronix.metatrader5.types.ConGroupCommissionTier;
import net.syronix.metatrader5.types.ConGroupRecord;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.SymbolRecord;
import net.syronix.metatrader5.types.SymbolStats;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the native core's market data (see NativeCore): the symbols and groups of
 * market.json, their specifications (SymbolInfo, with the defaults of a forex symbol for what a
 * symbol leaves out), their quotes and the day's statistics. While the selected symbols' base is
 * loaded, a tick each second moves one selected symbol's prices by a few points and publishes 19
 * with its id, as the terminal does. Symbol ids are the 1-based positions in market.json. Reset
 * from NativeCore.reset().
 */
public final class MarketCore {
    /** Milliseconds between ticks. */
    public static final long TICK_PERIOD = 1000;

    /** One symbol's prices: the current ones, the previous ones, and the day's. */
    private static final class Quote {
        double bid, ask, previousBid, previousAsk, open, high, low, askHigh, askLow;
        long time;
    }

    private static final Map<String, Quote> quotes = new LinkedHashMap<>();
    private static Handler handler;
    private static final Runnable ticker = MarketCore::onTimer;
    private static Random random = new Random(5);
    private static int nextTick;

    private MarketCore() {}

    public static void reset() {
        stopTicks();
        quotes.clear();
        random = new Random(5);
        nextTick = 0;
    }

    private static JSONArray symbols() {
        try {
            return NativeCore.market().getJSONArray("symbols");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The market data of a symbol, by name; null for none. */
    public static JSONObject symbol(String name) {
        final JSONArray symbols = symbols();
        for (int i = 0; i < symbols.length(); i++)
            if (symbols.optJSONObject(i).optString("name").equals(name))
                return symbols.optJSONObject(i);
        return null;
    }

    /** The name of the symbol with this id; null for none. */
    public static String name(long id) {
        final JSONObject symbol = id > 0 && id <= symbols().length() ? symbols().optJSONObject((int) id - 1) : null;
        return symbol == null ? null : symbol.optString("name");
    }

    public static long id(String name) {
        final JSONArray symbols = symbols();
        for (int i = 0; i < symbols.length(); i++)
            if (symbols.optJSONObject(i).optString("name").equals(name))
                return i + 1;
        return 0;
    }

    public static List<String> groups() {
        final List<String> groups = new ArrayList<>();
        final JSONArray names = NativeCore.market().optJSONArray("groups");
        for (int i = 0; i < names.length(); i++)
            groups.add(names.optString(i));
        return groups;
    }

    /** The names of a group's symbols, in market.json's order. */
    public static List<String> group(String group) {
        final List<String> names = new ArrayList<>();
        final JSONArray symbols = symbols();
        for (int i = 0; i < symbols.length(); i++)
            if (symbols.optJSONObject(i).optString("group").equals(group))
                names.add(symbols.optJSONObject(i).optString("name"));
        return names;
    }

    /** The symbols found by name, then by description (the part that matched is kept). */
    public static List<SymbolRecord> find(String query) {
        final List<SymbolRecord> byName = new ArrayList<>();
        final List<SymbolRecord> byDescription = new ArrayList<>();
        final String text = query.toUpperCase(Locale.ENGLISH);
        final JSONArray symbols = symbols();
        for (int i = 0; i < symbols.length(); i++) {
            final JSONObject symbol = symbols.optJSONObject(i);
            final int name = symbol.optString("name").toUpperCase(Locale.ENGLISH).indexOf(text);
            final int description = symbol.optString("description").toUpperCase(Locale.ENGLISH).indexOf(text);
            if (name >= 0)
                byName.add(record(symbol.optString("name"), byName.size(), name, text.length(), SymbolRecord.MatchReason.BY_NAME));
            else if (description >= 0)
                byDescription.add(record(symbol.optString("name"), byDescription.size(), description, text.length(),
                        SymbolRecord.MatchReason.BY_DESCRIPTION));
        }
        byName.addAll(byDescription);
        return byName;
    }

    /** A symbol as the add-symbol lists show it. */
    public static SymbolRecord record(String name, int rank, int start, int length, SymbolRecord.MatchReason reason) {
        final JSONObject symbol = symbol(name);
        return create(SymbolRecord.class, id(name), name, symbol.optString("description"),
                symbol.optString("group") + "\\" + name, rank, start, length, reason.ordinal());
    }

    private static Quote quote(String name) {
        Quote quote = quotes.get(name);
        if (quote == null) {
            final JSONObject symbol = symbol(name);
            quote = new Quote();
            quote.bid = quote.previousBid = quote.open = symbol.optDouble("bid");
            quote.ask = quote.previousAsk = symbol.optDouble("ask");
            quote.high = symbol.optDouble("high", quote.bid);
            quote.low = symbol.optDouble("low", quote.bid);
            quote.askHigh = quote.high + quote.ask - quote.bid;
            quote.askLow = quote.low + quote.ask - quote.bid;
            quote.time = System.currentTimeMillis();
            quotes.put(name, quote);
        }
        return quote;
    }

    private static double point(String name) {
        return Math.pow(10, -symbol(name).optInt("digits"));
    }

    private static byte direction(double now, double before) {
        return now > before ? SelectedRecord.DIRECTION_UP : now < before ? SelectedRecord.DIRECTION_DOWN : SelectedRecord.DIRECTION_NONE;
    }

    /** A symbol's quote as the quotes list shows it. */
    public static SelectedRecord selectedRecord(String name) {
        final JSONObject symbol = symbol(name);
        final Quote quote = quote(name);
        final double point = point(name);
        return new SelectedRecord(id(name), name, symbol.optString("description"), (byte) symbol.optInt("digits"),
                quote.bid, quote.ask, direction(quote.bid, quote.previousBid), direction(quote.ask, quote.previousAsk),
                quote.high, quote.low, (int) Math.round((quote.ask - quote.bid) / point), quote.time,
                symbol.optInt("bookDepth"), point, symbol.optInt("permissions"), 0, 0, 0,
                (quote.bid - quote.open) / quote.open * 100, direction(quote.bid, quote.open),
                (int) Math.round((quote.bid - quote.open) / point));
    }

    /** Brings a record the app holds up to its symbol's quote; false for a symbol not known. */
    public static boolean update(SelectedRecord record) {
        if (symbol(record.symbol) == null)
            return false;
        final SelectedRecord now = selectedRecord(record.symbol);
        for (String field : new String[] {"_mBid", "_mBidDirection", "_mAsk", "_mAskDirection", "_mHigh", "_mLow", "_mTime",
                "_mPriceChange", "_mPriceChangeDirection", "_mPriceChangeInPips"}) {
            try {
                final Field f = SelectedRecord.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(record, f.get(now));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** Starts the ticks, once. */
    public static void startTicks() {
        stopTicks();
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(ticker, TICK_PERIOD);
    }

    public static void stopTicks() {
        if (handler != null)
            handler.removeCallbacks(ticker);
        handler = null;
    }

    private static void onTimer() {
        if (!NativeCore.selected.isEmpty())
            tick(NativeCore.selected.get(nextTick++ % NativeCore.selected.size()));
        if (handler != null)
            handler.postDelayed(ticker, TICK_PERIOD);
    }

    /** Moves a symbol's prices by 1 to 5 points up or down and publishes the tick (19, its id). */
    public static void tick(String name) {
        final Quote quote = quote(name);
        final double point = point(name);
        final int digits = symbol(name).optInt("digits");
        final double move = (random.nextInt(5) + 1) * (random.nextBoolean() ? 1 : -1) * point;
        quote.previousBid = quote.bid;
        quote.previousAsk = quote.ask;
        quote.bid = round(quote.bid + move, digits);
        quote.ask = round(quote.ask + move, digits);
        quote.high = Math.max(quote.high, quote.bid);
        quote.low = Math.min(quote.low, quote.bid);
        quote.askHigh = Math.max(quote.askHigh, quote.ask);
        quote.askLow = Math.min(quote.askLow, quote.ask);
        quote.time = System.currentTimeMillis();
        Publisher.pumpMessage(19, (int) id(name), 0, null);
        // the trade server sees the tick too (pending orders, stops, profits)
        TradeCore.onTick(name);
        // and the symbol's book, when it is set
        BooksCore.onTick(name);
    }

    private static double round(double value, int digits) {
        return Math.round(value * Math.pow(10, digits)) / Math.pow(10, digits);
    }

    /**
     * Fills a symbol's statistics from its quote and specification; false for a symbol not known.
     * The direction bits are those of the last tick: 1 bid, 8 ask (up or down), 2/16 a new high,
     * 4/32 a new low.
     */
    public static boolean stats(String name, SymbolStats stats) {
        final JSONObject symbol = symbol(name);
        if (symbol == null)
            return false;
        final Quote quote = quote(name);
        final SymbolInfo info = info(name);
        stats.tradeCalcMode = info.tradeCalcMode;
        stats.tickSize = info.tradeTickSize;
        stats.tickValue = info.tradeTickValue;
        stats.marginInitial = info.marginInitial;
        stats.marginMaintenance = info.marginMaintenance;
        stats.bidLast = quote.bid;
        stats.bidHigh = quote.high;
        stats.bidLow = quote.low;
        stats.askLast = quote.ask;
        stats.askHigh = quote.askHigh;
        stats.askLow = quote.askLow;
        stats.priceOpen = quote.open;
        stats.priceChange = (quote.bid - quote.open) / quote.open * 100;
        stats.directionUp = (quote.bid > quote.previousBid ? 1 : 0) | (quote.ask > quote.previousAsk ? 8 : 0)
                | (quote.bid == quote.high && quote.bid != quote.previousBid ? 2 : 0)
                | (quote.ask == quote.askHigh && quote.ask != quote.previousAsk ? 16 : 0);
        stats.directionDown = (quote.bid < quote.previousBid ? 1 : 0) | (quote.ask < quote.previousAsk ? 8 : 0)
                | (quote.bid == quote.low && quote.bid != quote.previousBid ? 4 : 0)
                | (quote.ask == quote.askLow && quote.ask != quote.previousAsk ? 32 : 0);
        return true;
    }

    /**
     * A symbol's specification: what market.json gives, a forex symbol's defaults for the rest.
     * The arguments follow SymbolInfo's constructor.
     */
    public static SymbolInfo info(String name) {
        final JSONObject s = symbol(name);
        if (s == null)
            return null;
        final int digits = s.optInt("digits");
        final double point = Math.pow(10, -digits);
        final double contractSize = s.optDouble("contractSize", 100000);
        final String currencyBase = s.optString("currencyBase", "USD");
        final String currencyProfit = s.optString("currencyProfit", "USD");
        final String[] sessions = strings(s.optJSONArray("quotesSessions"),
                "00:00-00:00", "00:00-24:00", "00:00-24:00", "00:00-24:00", "00:00-24:00", "00:00-24:00", "00:00-00:00");
        return create(SymbolInfo.class, id(name), name, s.optString("group") + "\\" + name, s.optString("isin"),
                s.optString("category"), s.optString("exchange"), s.optString("description"), "",
                s.optInt("sector"), s.optInt("industry"), s.optString("country"), s.optInt("bookDepth"), s.optString("page"),
                s.optInt("spread"), Integer.MAX_VALUE,
                digits, 0, s.optInt("stopsLevel"), contractSize,
                currencyBase, s.optString("currencyMargin", currencyBase), currencyProfit, 2,
                s.optInt("calcMode"), point, contractSize * point, 0,
                0.0, 0.0, 0.0, contractSize / 2,
                0, s.optInt("tradeMode", SymbolInfo.TRADE_FULL), SymbolInfo.ORDERS_GTC,
                lots(s.optDouble("volumeMin", 0.01)), lots(s.optDouble("volumeMax", 100)), lots(s.optDouble("volumeStep", 0.01)), 0L,
                s.optInt("swapMode", SymbolInfo.SWAP_BY_POINTS), currencyBase, s.optDouble("swapLong", 0), s.optDouble("swapShort", 0), 360, 0,
                doubles(s.optJSONArray("swapRates"), 0, 1, 1, 3, 1, 1, 0), 0L, 0L, 0.0,
                0.0, SymbolInfo.EXECUTION_MARKET, SymbolInfo.FILL_FLAGS_FOK,
                SymbolInfo.TIME_FLAGS_ALL, 0L, SymbolInfo.ORDER_FLAGS_ALL, s.optInt("permissions"),
                sessions, strings(s.optJSONArray("tradeSessions"), sessions), doubles(null, 1, 1, 1, 1, 1, 1, 1, 1),
                doubles(null, 0, 0, 0, 0, 0, 0, 0, 0), 0.0, 0, 1);
    }

    /**
     * The account group's settings (its currency, commissions, deposit and withdrawal pages), as
     * market.json's conGroup.
     */
    public static ConGroupRecord conGroup() {
        final JSONObject group = NativeCore.market().optJSONObject("conGroup");
        if (group == null)
            return null;
        final JSONArray commissions = group.optJSONArray("commissions");
        final ConGroupCommission[] result = new ConGroupCommission[commissions.length()];
        for (int i = 0; i < result.length; i++) {
            final JSONObject c = commissions.optJSONObject(i);
            final JSONArray tiers = c.optJSONArray("tiers");
            final ConGroupCommissionTier[] t = new ConGroupCommissionTier[tiers.length()];
            for (int j = 0; j < t.length; j++) {
                final JSONObject tier = tiers.optJSONObject(j);
                t[j] = new ConGroupCommissionTier(tier.optInt("mode"), tier.optInt("type"), tier.optDouble("value"),
                        tier.optDouble("from"), tier.optDouble("to"), tier.optDouble("minimal"), tier.optDouble("maximal"),
                        tier.optString("currency"));
            }
            result[i] = new ConGroupCommission(c.optString("name"), c.optString("description"), c.optString("path"),
                    c.optInt("mode"), c.optInt("entry"), c.optInt("charge"), c.optInt("range"), c.optString("currency"), t);
        }
        return new ConGroupRecord(group.optString("currency"), group.optString("depositUrl", null),
                group.optString("withdrawalUrl", null), result);
    }

    /** Lots in the core's volume units (hundred-millionths of a lot). */
    private static long lots(double lots) {
        return Math.round(lots * 100000000L);
    }

    private static double[] doubles(JSONArray values, double... defaults) {
        if (values == null)
            return defaults;
        final double[] result = new double[values.length()];
        for (int i = 0; i < result.length; i++)
            result[i] = values.optDouble(i);
        return result;
    }

    private static String[] strings(JSONArray values, String... defaults) {
        if (values == null)
            return defaults;
        final String[] result = new String[values.length()];
        for (int i = 0; i < result.length; i++)
            result[i] = values.optString(i);
        return result;
    }

    /** A type the core makes through its private constructor (the only one it has). */
    private static <T> T create(Class<T> type, Object... args) {
        try {
            final Constructor<?> constructor = type.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            return type.cast(constructor.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
