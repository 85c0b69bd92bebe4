/*
 * Carries one trade request between screens and the native core. The two factories build it from
 * an open position or a pending order; setFlag and isClose mark and read closing requests;
 * Parcelable and clone let a screen pass it on or copy it. writeToParcel and CREATOR must list the
 * fields in the same order and types, or every field after a mismatch is read wrong.
 */
package net.syronix.metatrader5.types;

import android.os.Parcel;
import android.os.Parcelable;

import net.syronix.tools.Keep;

/**
 * A trade request as the app builds it and the native core checks and sends it. action is the
 * request kind: 1 to 4 a deal by the symbol's execution (request, instant, market, exchange), 5 a
 * pending order, 6 a change of a position's stops, 7 a change of a pending order. type is the
 * order type of TradeOrder (0 buy, 1 sell ...). Times are milliseconds.
 */
@Keep
public class TradeAction implements Parcelable, Cloneable {
    /**
     * Flag: the request closes a position.
     */
    public static final long FLAG_CLOSE = 1;

    /**
     * 1 to 7 as in the class comment; the empty constructor leaves 0.
     */
    public int action;
    public String symbol;
    public int type;
    public long volume;
    public double price;
    public double triggerPrice;
    public double sl;
    public double tp;
    public long deviation;
    public int fillType;
    public int timeType;
    public long timeValue;
    public long order;
    public long position;
    public long position_by;
    /**
     * Bit set of FLAG_* values; setFlag only adds bits and nothing here clears them.
     */
    public long flags;

    public TradeAction() {
    }

    /**
     * A deal on a position's symbol, side and volume, with its stops, by the symbol's execution.
     */
    public static TradeAction fromPosition(TradePosition position, SymbolInfo info) {
        TradeAction action = new TradeAction();
        // Execution modes map one up onto the action codes: mode 0 gives 1 (request), mode 3 gives
        // 4 (exchange).
        action.action = info.tradeExecMode + 1;
        action.symbol = position.symbol;
        // The position's side is copied unchanged: a buy position (0) gives a type 0 request.
        action.type = position.action;
        action.volume = position.volume;
        // Starts from the position's current close price; deviation, fill and time fields stay 0.
        action.price = position.priceClose;
        action.sl = position.sl;
        action.tp = position.tp;
        action.position = position.id;
        return action;
    }

    /**
     * A pending order as it stands.
     */
    public static TradeAction fromOrder(TradeOrder order) {
        TradeAction action = new TradeAction();
        // Always 5, the pending-order kind, whatever the order's type.
        action.action = 5;
        action.symbol = order.symbol;
        action.type = order.type;
        action.volume = order.volumeCurrent;
        action.price = order.priceOpen;
        action.triggerPrice = order.priceTrigger;
        action.sl = order.sl;
        action.tp = order.tp;
        action.fillType = order.getFillPolicy();
        action.timeType = order.expirationType;
        action.timeValue = order.expirationDate;
        // Ticket of the order the request refers to; position stays 0.
        action.order = order.order;
        return action;
    }

    public void setFlag(long flag) {
        // OR keeps earlier flags, so setting FLAG_CLOSE twice changes nothing.
        flags |= flag;
    }

    public boolean isClose() {
        return (flags & FLAG_CLOSE) != 0;
    }

    /**
     * Type and symbol, as "buy EURUSD".
     */
    public String getTitle() {
        // With a null symbol the title ends in "null".
        return TradeOrder.getType(type) + " " + symbol;
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy: the fields are primitives and an immutable String, so the copy's
            // fields can be changed without touching the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable: the class implements Cloneable, so Object.clone does not throw.
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(action);
        out.writeString(symbol);
        out.writeInt(type);
        out.writeLong(volume);
        out.writeDouble(price);
        out.writeDouble(triggerPrice);
        out.writeDouble(sl);
        out.writeDouble(tp);
        out.writeLong(deviation);
        out.writeInt(fillType);
        out.writeInt(timeType);
        out.writeLong(timeValue);
        out.writeLong(order);
        out.writeLong(position);
        out.writeLong(position_by);
        // this.flags is the request's own bit set; the parameter named flags is Android's
        // write-flags argument and is not stored.
        out.writeLong(this.flags);
    }

    public static final Creator<TradeAction> CREATOR = new Creator<TradeAction>() {
        @Override
        public TradeAction createFromParcel(Parcel in) {
            TradeAction action = new TradeAction();
            // Reads back in exactly the order writeToParcel wrote.
            action.action = in.readInt();
            action.symbol = in.readString();
            action.type = in.readInt();
            action.volume = in.readLong();
            action.price = in.readDouble();
            action.triggerPrice = in.readDouble();
            action.sl = in.readDouble();
            action.tp = in.readDouble();
            action.deviation = in.readLong();
            action.fillType = in.readInt();
            action.timeType = in.readInt();
            action.timeValue = in.readLong();
            action.order = in.readLong();
            action.position = in.readLong();
            action.position_by = in.readLong();
            action.flags = in.readLong();
            return action;
        }

        @Override
        public TradeAction[] newArray(int size) {
            return new TradeAction[size];
        }
    };
}
