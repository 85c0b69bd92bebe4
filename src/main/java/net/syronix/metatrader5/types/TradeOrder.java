/*
 * Describes one trading order as a mostly fixed snapshot: the constructor fills every final field,
 * and afterwards only priceCurrent and the updated flag change, through update. The integer codes
 * in state, type and expirationType are read against the constant groups declared here. getState,
 * getType and getExpiration turn those codes into display text, giving "?" for any value outside
 * their group. getExpiration alone needs an Android Context, because two of its cases read
 * localized strings while the dated cases are formatted from expirationDate.
 */
package net.syronix.metatrader5.types;

import android.content.Context;

import net.syronix.tools.Keep;

import unnamed.PeriodFormatter;
import unnamed.ResourceIds4;

@Keep
public class TradeOrder {
    @Keep
    public final long order;
    @Keep
    public final String symbol;
    public final int type;
    public final byte digits;
    public final int digitsCurrency;
    public final double tradeTickSize;
    public final double point;
    public final int state;
    public final long volumeInitial;
    public final long volumeCurrent;
    public final double priceOpen;
    public final double priceTrigger;
    public final double sl;
    public final double tp;
    public final int expirationType;
    public final long expirationDate;
    public final long dateSetup;
    public final long dateDone;
    public final String comment;
    public final String externalId;
    public final int reason;
    public final boolean canModify;

    /**
     * Current market price of the order; the constructor does not set it, so it stays 0.0 until
     * update is called.
     */
    public double priceCurrent;
    /**
     * Reflects only the most recent update call: true when that call changed priceCurrent, false
     * otherwise.
     */
    public boolean updated = false;

    /**
     * Values of the state field; getState maps each of these ten codes to a fixed English phrase.
     */
    public static final int ORDER_STATE_STARTED = 0;
    public static final int ORDER_STATE_PLACED = 1;
    public static final int ORDER_STATE_CANCELED = 2;
    public static final int ORDER_STATE_PARTIAL = 3;
    public static final int ORDER_STATE_FILLED = 4;
    public static final int ORDER_STATE_REJECTED = 5;
    public static final int ORDER_STATE_EXPIRED = 6;
    public static final int ORDER_STATE_REQUEST_ADD = 7;
    public static final int ORDER_STATE_REQUEST_MODIFY = 8;
    public static final int ORDER_STATE_REQUEST_CANCEL = 9;

    /**
     * Values of the type field, turned into text by getType.
     */
    public static final int OP_BUY = 0;
    public static final int OP_SELL = 1;
    public static final int OP_BUY_LIMIT = 2;
    public static final int OP_SELL_LIMIT = 3;
    public static final int OP_BUY_STOP = 4;
    public static final int OP_SELL_STOP = 5;
    public static final int OP_BUY_STOP_LIMIT = 6;
    public static final int OP_SELL_STOP_LIMIT = 7;
    public static final int OP_CLOSE_BY = 8;

    /**
     * Values of expirationType; getExpiration reads expirationDate only for the two SPECIFIED
     * cases.
     */
    public static final int TIME_GTC = 0;
    public static final int TIME_DAY = 1;
    public static final int TIME_SPECIFIED = 2;
    public static final int TIME_SPECIFIED_DAY = 3;

    public static final int ORDER_REASON_SL = 3;
    public static final int ORDER_REASON_TP = 4;

    public static final int ORDER_FILL_FOK = 0;
    public static final int ORDER_FILL_IOC = 1;
    public static final int ORDER_FILL_RETURN = 2;

    /**
     * Unlike the public finals it cannot be read directly: the constructor sets it once and
     * getFillPolicy is its only reader.
     */
    private int fillPolicy;

    /**
     * Parameter order differs from field order (externalId comes third, fillPolicy last), so
     * positional callers must follow this list exactly; every argument is stored as given, with no
     * range check against the constants.
     */
    @Keep
    public TradeOrder(long order, String symbol, String externalId, int type, byte digits, int digitsCurrency,
                      double tradeTickSize, double point, int state,
                      long volumeInitial, long volumeCurrent,
                      double priceOpen, double priceTrigger,
                      double sl, double tp,
                      int expirationType, long expirationDate,
                      long dateSetup, long dateDone,
                      String comment,
                      int reason, boolean canModify, int fillPolicy) {

        this.order = order;
        this.symbol = symbol;
        this.externalId = externalId;
        this.type = type;
        this.digits = digits;
        this.digitsCurrency = digitsCurrency;
        this.tradeTickSize = tradeTickSize;
        this.point = point;
        this.state = state;
        this.volumeInitial = volumeInitial;
        this.volumeCurrent = volumeCurrent;
        this.priceOpen = priceOpen;
        this.priceTrigger = priceTrigger;
        this.sl = sl;
        this.tp = tp;
        this.expirationType = expirationType;
        this.expirationDate = expirationDate;
        this.dateSetup = dateSetup;
        this.dateDone = dateDone;
        this.comment = comment;
        this.reason = reason;
        this.canModify = canModify;
        this.fillPolicy = fillPolicy;
    }

    @Keep
    private void update(double price) {
        // Compared exactly with !=, so any change, however small, sets the flag: with priceCurrent
        // at 1.1000, update(1.1000) clears it and update(1.1005) sets it. Since priceCurrent
        // starts at 0.0, the first call after construction with a nonzero price sets it.
        updated = priceCurrent != price;
        priceCurrent = price;
    }

    public String getExpiration(Context context) {
        // GTC and DAY ignore expirationDate and return localized labels; SPECIFIED formats date
        // and time, while SPECIFIED_DAY formats the date only.
        switch (expirationType) {
            case TIME_GTC: {
                return context.getString(ResourceIds4.expiration_type_gtc);
            }
            case TIME_DAY: {
                return context.getString(ResourceIds4.expiration_type_day);
            }
            case TIME_SPECIFIED: {
                return PeriodFormatter.formatDateTime(expirationDate);
            }
            case TIME_SPECIFIED_DAY: {
                return PeriodFormatter.formatDate(expirationDate);
            }
        }
        // Reached for any expirationType outside the four TIME_ constants.
        return "?";
    }

    public int getFillPolicy() {
        return fillPolicy;
    }

    /**
     * Instance shortcuts that pass this order's own code to the static mappers below.
     */
    public String getState() {
        return getState(state);
    }

    public String getType() {
        return getType(type);
    }

    /**
     * Returns fixed lowercase English text rather than localized resources; unknown codes,
     * negatives included, give "?".
     */
    public static String getState(int state) {
        switch (state) {
            case ORDER_STATE_STARTED: {
                return "started";
            }
            case ORDER_STATE_PLACED: {
                return "placed";
            }
            case ORDER_STATE_CANCELED: {
                return "canceled";
            }
            case ORDER_STATE_PARTIAL: {
                return "partial";
            }
            case ORDER_STATE_FILLED: {
                return "filled";
            }
            case ORDER_STATE_REJECTED: {
                return "rejected";
            }
            case ORDER_STATE_EXPIRED: {
                return "expired";
            }
            case ORDER_STATE_REQUEST_ADD: {
                return "request adding";
            }
            case ORDER_STATE_REQUEST_MODIFY: {
                return "request modify";
            }
            case ORDER_STATE_REQUEST_CANCEL: {
                return "request cancel";
            }
        }
        return "?";
    }

    public static String getType(int type) {
        // Starts as "?" and keeps that value when type matches none of the OP_ cases, so
        // getType(9) returns "?".
        String action = "?";
        switch (type) {
            case OP_BUY: {
                action = "buy";
                break;
            }
            case OP_SELL: {
                action = "sell";
                break;
            }
            case OP_BUY_LIMIT: {
                action = "buy limit";
                break;
            }
            case OP_SELL_LIMIT: {
                action = "sell limit";
                break;
            }
            case OP_BUY_STOP: {
                action = "buy stop";
                break;
            }
            case OP_SELL_STOP: {
                action = "sell stop";
                break;
            }
            case OP_BUY_STOP_LIMIT: {
                action = "buy stop limit";
                break;
            }
            case OP_SELL_STOP_LIMIT: {
                action = "sell stop limit";
                break;
            }
            case OP_CLOSE_BY: {
                action = "close by";
                break;
            }
        }
        return action;
    }
}
