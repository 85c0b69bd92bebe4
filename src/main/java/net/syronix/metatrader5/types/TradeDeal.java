/*
 * Immutable deal record from the native core, with lookups that turn its numeric action and entry
 * codes into English names by index into two fixed tables. isBalance classifies by the same code,
 * so the table order is part of the contract: codes 0 and 1 are buy and sell, and 13 and 14 the
 * canceled ones.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

/**
 * A deal of the trade history. action is the deal type: 0 buy, 1 sell, the others balance
 * operations (see getAction). entry is 0 in, 1 out, 2 in/out, 3 out by.
 */
@Keep
public class TradeDeal {
    /**
     * Indexed by deal type code; a name appended at the end extends getAction and isBalance
     * together, since both are bounded by ACTIONS.length.
     */
    private static final String[] ACTIONS = {"buy", "sell", "balance", "credit", "charge", "correction", "bonus",
            "commission", "daily commission", "monthly commission", "daily agent commission",
            "monthly agent commission", "interest", "canceled buy", "canceled sell", "dividend",
            "franked dividend", "tax"};
    /**
     * Indexed by entry code, 0 to 3.
     */
    private static final String[] ENTRIES = {"in", "out", "in/out", "out by"};

    public final long deal;
    public final long order;
    public final String symbol;
    public final int action;
    public final int entry;
    public final long date;
    public final long volume;
    public final double priceOpen;
    public final double sl;
    public final double tp;
    public final double profit;
    public final double swap;
    public final double commission;
    public final double commissionFee;
    public final int digits;
    public final int digitsCurrency;
    public final String comment;
    public final String externalId;
    public final int order_reason;
    public final boolean isAsset;

    @Keep
    public TradeDeal(long deal, long order, String symbol, int action, int entry, long date, long volume,
                     double priceOpen, double sl, double tp, double profit, double swap, double commission,
                     double commissionFee, int digits, int digitsCurrency, String comment, String externalId,
                     int order_reason, boolean isAsset) {
        this.deal = deal;
        this.order = order;
        this.symbol = symbol;
        this.action = action;
        this.entry = entry;
        this.date = date;
        this.volume = volume;
        this.priceOpen = priceOpen;
        this.sl = sl;
        this.tp = tp;
        this.profit = profit;
        this.swap = swap;
        this.commission = commission;
        this.commissionFee = commissionFee;
        this.digits = digits;
        this.digitsCurrency = digitsCurrency;
        this.comment = comment;
        this.externalId = externalId;
        this.order_reason = order_reason;
        this.isAsset = isAsset;
    }

    /**
     * Name of a deal type, "?" for an unknown one.
     */
    public static String getAction(int action) {
        // Negative or too large codes give "?": 2 gives "balance", 18 gives "?".
        return action >= 0 && action < ACTIONS.length ? ACTIONS[action] : "?";
    }

    public String getAction() {
        return getAction(action);
    }

    public String getEntry() {
        // Same bounds rule as getAction: 3 gives "out by", 4 gives "?".
        return entry >= 0 && entry < ENTRIES.length ? ENTRIES[entry] : "?";
    }

    /**
     * A balance operation: every type but buy, sell and the canceled ones (the rule of
     * HistoryPosition.isBalance).
     */
    public boolean isBalance() {
        // Example: 12 (interest) counts, 13 (canceled buy) does not, and 18 or above never counts,
        // the same codes getAction names "?".
        return action > 1 && action < ACTIONS.length && action != 13 && action != 14;
    }
}
