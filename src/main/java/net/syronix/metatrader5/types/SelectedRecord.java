/*
 * Quote snapshot for one symbol. The identity fields (symbol, description, digits, point,
 * permissions, bookDepth) are final, while price data sits in private fields that are read only
 * through getters. Apart from the public id, no method in the class changes any state after the
 * constructor, so a new quote means a new instance. Direction bytes use the DIRECTION_* codes, and
 * two helpers decode packed int values into booleans.
 */
package net.syronix.metatrader5.types;

import java.io.Serializable;

import net.syronix.tools.Keep;

@Keep
public class SelectedRecord implements Serializable {
    /**
     * Direction codes are 0 for up, 1 for down and 2 for none. The constructor stores the bid, ask
     * and price-change direction bytes without checking them against these values.
     */
    public static final byte DIRECTION_UP = 1 - 1; //  -> 0 / 00
    public static final byte DIRECTION_DOWN  = 2 - 1;  // v -> 1 / 01
    public static final byte DIRECTION_NONE  = 3 - 1; // -  | 2 / 10

    public final String symbol;
    public final String description;
    public final byte digits;
    public final double point;

    public final int permissions;

    @Keep public long id;

    @Keep private double _mBid;
    @Keep private byte _mBidDirection;

    @Keep private double _mAsk;
    @Keep private byte _mAskDirection;

    @Keep private double _mHigh;
    @Keep private double _mLow;
    @Keep private final int _mSpread;
    @Keep private long _mTime;
    @Keep private int _mDelayedTicks;

    @Keep
    private int _mSpreadDiff;
    @Keep
    private int _mSpreadDiffBalance;

    @Keep
    private double _mPriceChange;
    @Keep
    private byte _mPriceChangeDirection;
    @Keep
    private int _mPriceChangeInPips;

    public final int bookDepth;

    /**
     * Copies all 21 arguments into fields unchanged. Bid and ask come before their two direction
     * bytes, and high, low, spread and time follow them. Several adjacent parameters share a type
     * (double, int or byte), so a misordered call still compiles.
     */
    @Keep
    public SelectedRecord(long id, String symbol, String description, byte digits,
                          double bid, double ask, byte bidDirection, byte askDirection,
                          double high, double low, int spread, long time, int bookDepth, double point,
                          int permissions, int spreadDiff, int spreadDiffBalance, int delayedTicks,
                          double priceChange, byte priceChangeDirection, int priceChangeInPips) {
        this.id = id;
        this.symbol = symbol;
        this.description = description;
        this.digits   = digits;
        this._mBid = bid;
        this._mBidDirection = bidDirection;
        this._mAsk = ask;
        this._mAskDirection = askDirection;
        this._mHigh = high;
        this._mLow  = low;
        this._mSpread = spread;
        this._mTime = time;
        this.bookDepth = bookDepth;
        this.point = point;

        this.permissions = permissions;

        this._mSpreadDiff = spreadDiff;
        this._mSpreadDiffBalance = spreadDiffBalance;

        this._mDelayedTicks = delayedTicks;

        this._mPriceChange = priceChange;
        this._mPriceChangeDirection = priceChangeDirection;
        this._mPriceChangeInPips = priceChangeInPips;
    }

    public double getAsk(){
        return _mAsk;
    }

    public double getBid(){
        return _mBid;
    }

    public byte getDirectionAsk(){
        return _mAskDirection;
    }

    public byte getDirectionBid(){
        return _mBidDirection;
    }

    public double getHigh(){
        return _mHigh;
    }

    public double getLow() {
        return _mLow;
    }

    public int getSpread() {
        return _mSpread;
    }

    public long getTime(){
        return _mTime;
    }

    public int getSpreadDiff() {
        return _mSpreadDiff;
    }

    public int getSpreadDiffBalance() {
        return _mSpreadDiffBalance;
    }

    public double getPriceChange() {
        return _mPriceChange;
    }

    public byte getPriceChangeDirection() {
        return _mPriceChangeDirection;
    }

    public int getPriceChangeInPips() {
        return _mPriceChangeInPips;
    }

    /**
     * True only when the delayed-ticks value is exactly 1; 0, 2 or any other count reads as not
     * delayed.
     */
    public boolean isDelayed() {
        return _mDelayedTicks == 1;
    }

    /**
     * Tests bit 0 of permissions only. For example, permissions 5 (binary 101) gives true and 4
     * (binary 100) gives false; the other bits are ignored here.
     */
    public boolean isBookEnabled(){
        return (permissions & 1) != 0;
    }
    
    @Override
    public String toString(){
        // Returns the bare symbol, so a record shown as text displays only its symbol.
        return symbol;
    }
}
