package net.syronix.stubs;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import net.syronix.metatrader5.types.RowBook;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the native core's depth of market (see NativeCore): the book of the symbol the app
 * sets, built from its current quote (MarketCore). A symbol with a book has a bookDepth in
 * market.json (the levels a side), its levels bookStep points apart (1 when left out) from the
 * best ask up and the best bid down, with bookVolume lots (1 when left out) at the best price and
 * as many more at each level further out; volumes are in the symbol's units (lots by its contract
 * size), in hundred-millionths. Each tick of the symbol publishes 21 (its id), as a changed book
 * does. Reset from NativeCore.reset().
 */
public final class BooksCore {
    /** The symbol whose book the app has set; null for none. */
    public static String symbol;

    private BooksCore() {}

    public static void reset() {
        symbol = null;
    }

    /** Sets the symbol's book, whose first state follows (21); false for a symbol without one. */
    public static boolean set(String name) {
        final JSONObject data = name == null ? null : MarketCore.symbol(name);
        if (data == null || data.optInt("bookDepth") <= 0)
            return false;
        symbol = name;
        Publisher.pumpMessage(21, (int) MarketCore.id(name), 0, null);
        return true;
    }

    public static void clear() {
        symbol = null;
    }

    public static void onTick(String name) {
        if (name.equals(symbol))
            Publisher.pumpMessage(21, (int) MarketCore.id(name), 0, null);
    }

    /** The price of a point of the symbol (its SL and TP distances are in points); 0 for none. */
    public static double points(long id) {
        final SymbolInfo info = MarketCore.info(MarketCore.name(id));
        return info == null ? 0 : Math.pow(10, -info.digits);
    }

    /**
     * The book's rows from the highest price down: the asks, then the bids, at most size a side.
     * With spread, the empty levels between the best bid and ask (rows of type 0) stand between
     * them, and the sides give up as many rows as the spread takes. Null when the symbol's book is
     * not set.
     */
    public static RowBook[] rows(long id, int size, boolean spread) {
        final String name = MarketCore.name(id);
        if (name == null || !name.equals(symbol))
            return null;
        final JSONObject data = MarketCore.symbol(name);
        final SymbolInfo info = MarketCore.info(name);
        final SelectedRecord quote = MarketCore.selectedRecord(name);
        final double point = Math.pow(10, -info.digits);
        final double step = data.optInt("bookStep", 1) * point;
        final double lots = data.optDouble("bookVolume", 1);
        final List<RowBook> gaps = new ArrayList<>();
        if (spread)
            for (double price = quote.getBid() + step; price < quote.getAsk() - point / 2; price += step)
                gaps.add(0, row(0, round(price, info.digits), RowBook.HST_BOOK_TYPE_SPREAD));
        final int levels = Math.max(0, Math.min(data.optInt("bookDepth"), size - (gaps.size() + 1) / 2));
        final List<RowBook> rows = new ArrayList<>();
        for (int i = levels - 1; i >= 0; i--)
            rows.add(row(lots * (i + 1) * info.tradeContractSize, round(quote.getAsk() + i * step, info.digits),
                    RowBook.HST_BOOK_TYPE_SELL));
        rows.addAll(gaps);
        for (int i = 0; i < levels; i++)
            rows.add(row(lots * (i + 1) * info.tradeContractSize, round(quote.getBid() - i * step, info.digits),
                    RowBook.HST_BOOK_TYPE_BUY));
        return rows.toArray(new RowBook[0]);
    }

    private static double round(double value, int digits) {
        return Math.round(value * Math.pow(10, digits)) / Math.pow(10, digits);
    }

    private static RowBook row(double units, double price, int type) {
        try {
            final Constructor<RowBook> constructor = RowBook.class.getDeclaredConstructor(long.class, double.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(Math.round(units * 100000000L), price, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
