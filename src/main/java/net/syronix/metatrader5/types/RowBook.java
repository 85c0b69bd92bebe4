/*
 * Immutable order-book row with a volume, a price and a type code from HST_BOOK_TYPE_* (0 spread,
 * 1 sell, 2 buy, 3 sell market, 4 buy market).
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class RowBook {
    public static final int HST_BOOK_TYPE_SPREAD = 0;
    public static final int HST_BOOK_TYPE_SELL = 1;
    public static final int HST_BOOK_TYPE_BUY  = 2;
    public static final int HST_BOOK_TYPE_SELL_MARKET = 3;
    public static final int HST_BOOK_TYPE_BUY_MARKET  = 4;

    public final long volume;
    public final double price;
    public final int type;

    /**
     * The constructor is private, so other classes cannot create rows with new.
     */
    @Keep
    private RowBook(long volume, double price, int type){
        this.volume = volume;
        this.price = price;
        this.type = type;
    }
}
