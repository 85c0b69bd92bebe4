/*
 * Immutable record of one position from trading history. It holds open and close reasons, times,
 * volumes and prices, along with commission, fee, storage, profit, stop-loss and take-profit
 * levels, digit counts and a comment. getType turns the int type into text through
 * TradeDeal.getAction, and isBalance sorts type codes into balance and non-balance groups.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
@SuppressWarnings("unused")
public class HistoryPosition {
    public final long id;
    public final String symbol;
    public final int type;
    public final int openReason;
    public final long openVolume;
    public final long openTime;
    public final double openPrice;
    public final int closeReason;
    public final long closeTime;
    public final long closeVolume;
    public final double closePrice;
    public final double commission;
    public final double commission_fee;
    public final double storage;
    public final double profit;
    public final double sl;
    public final double tp;
    public final int digits;
    public final int digitsCurrency;
    public final String comment;

    /**
     * The parameters put closeVolume before closeTime, while the fields are declared the other way
     * round. Callers must follow the signature order, or the time and volume values get swapped.
     */
    public HistoryPosition(long id, String symbol, int type, int openReason, long openVolume, long openTime,
                           double openPrice, int closeReason, long closeVolume, long closeTime, double closePrice,
                           double commission, double commission_fee, double storage, double profit, double sl, double tp,
                           int digits, int digitsCurrency, String comment) {
        this.id = id;
        this.symbol = symbol;
        this.type = type;
        this.openReason = openReason;
        this.openVolume = openVolume;
        this.openTime = openTime;
        this.openPrice = openPrice;
        this.closeReason = closeReason;
        this.closeTime = closeTime;
        this.closeVolume = closeVolume;
        this.closePrice = closePrice;
        this.commission = commission;
        this.commission_fee = commission_fee;
        this.storage = storage;
        this.profit = profit;
        this.sl = sl;
        this.tp = tp;
        this.digits = digits;
        this.digitsCurrency = digitsCurrency;
        this.comment = comment;
    }

    public final String getType() {
        // Passes the raw int type code to TradeDeal.getAction and returns the string it gives.
        return TradeDeal.getAction(type);
    }

    public final boolean isBalance() {
        // True for type codes 2 through 12 and 15 through 17. Codes 0, 1, 13, 14, any negative
        // value and anything from 18 up give false; for example, 14 is false and 15 is true.
        return type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7
                || type == 8 || type == 9 || type == 10 || type == 11 || type == 12
                || type == 15 || type == 16 || type == 17;
    }
}
