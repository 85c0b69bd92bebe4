/*
 * Holds one open position: its identity, pricing precision and entry data are final and set by the
 * constructor, while price, profit, swap and volume are refreshed through update. The updated flag
 * tells whether the last update changed price, profit or swap. getAction passes the action code to
 * TradeDeal for its text.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class TradePosition {
    @Keep
    public final long id;
    @Keep
    public final String symbol;
    public final byte digits;
    public final byte digitsCurrency;
    public final double tradeTickSize;
    public final double point;
    public final double priceOpen;
    public final double sl;
    public final double tp;
    public final long date;
    public final int action;
    public final String comment;
    public final String externalId;
    public final boolean canModify;
    public final boolean canTrade;

    /**
     * Live values that update rewrites; volume starts from the constructor argument.
     */
    public double priceClose;
    public double profit;
    public double swap;
    public long volume;
    public boolean updated = false;
    /**
     * Neither order_reason nor isAsset is assigned in this class, so they keep 0 and false unless
     * set from outside.
     */
    public int order_reason;
    public boolean isAsset = false;

    @Keep
    private void update(double priceCurrent, double profitCurrent, double swapCurrent, long volumeCurrent) {
        // A change in volume alone leaves updated false: update(p, pr, sw, 2) after update(p, pr,
        // sw, 1) stores the new volume but reports no change.
        updated = priceClose != priceCurrent || profit != profitCurrent || swap != swapCurrent;

        priceClose = priceCurrent;
        profit = profitCurrent;
        swap = swapCurrent;
        volume = volumeCurrent;
    }

    @Keep
    public TradePosition(String symbol, long id, byte digits, byte digitsCurrency,
                         double tradeTickSize, double point,
                         long volume, double priceOpen,
                         int action, double sl, double tp,
                         long date, String comment,
                         boolean canModify, boolean canTrade, String externalId) {
        this.symbol = symbol;
        this.id = id;
        this.digits = digits;
        this.digitsCurrency = digitsCurrency;
        this.tradeTickSize = tradeTickSize;
        this.point = point;
        this.volume = volume;
        this.priceOpen = priceOpen;
        this.action = action;
        this.sl = sl;
        this.tp = tp;
        this.date = date;
        this.comment = comment;
        this.canModify = canModify;
        this.canTrade = canTrade;
        this.externalId = externalId;
    }

    public String getAction() {
        return TradeDeal.getAction(action);
    }
    /**
     * True only when action is exactly 0; every other code counts as not a buy.
     */
    public boolean isBuy() { return action == 0; }
}
