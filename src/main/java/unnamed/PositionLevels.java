/*
 * Computes a position's stop distances in points and builds a one-line text of a trade request's
 * result. Distances divide a price gap by the position's point size. The text picks one of three
 * layouts by the request's action code, and takes digits from the result, else the position, else
 * the order.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.types.TradeResult;

/**
 * How far a position's price is from its stop levels, and the text of a request's outcome.
 */
public final class PositionLevels {
    private PositionLevels() {}

    private static double point(TradePosition position) {
        // With no point size set, it is derived from the digits: 5 digits gives 10^-5 = 0.00001.
        return position.point > 0 ? position.point : Math.pow(10, -position.digits);
    }

    /**
     * Points from the current price to the stop loss, in the direction the price has to go to
     * reach it: 0 or less once it is reached. Long.MAX_VALUE without a stop loss.
     */
    public static long stopLossDistance(TradePosition position) {
        // An sl of 0 means none is set, so the distance is taken as unbounded.
        if (position.sl == 0)
            return Long.MAX_VALUE;
        // The sign follows the direction: a buy with close 1.0850, sl 1.0800 and point 0.0001
        // gives 0.0050 / 0.0001 = 50. Once the price falls below sl, the result turns negative.
        final double distance = position.isBuy() ? position.priceClose - position.sl : position.sl - position.priceClose;
        return Math.round(distance / point(position));
    }

    /**
     * Points from the current price to the take profit, as stopLossDistance.
     */
    public static long takeProfitDistance(TradePosition position) {
        if (position.tp == 0)
            return Long.MAX_VALUE;
        // Mirrors the stop loss: a sell with close 1.0850, tp 1.0800 and point 0.0001 gives 50
        // points still to go.
        final double distance = position.isBuy() ? position.tp - position.priceClose : position.priceClose - position.tp;
        return Math.round(distance / point(position));
    }

    /**
     * One line telling what the request did: "buy 0.1 EURUSD at 1.08527" for a deal (the volume
     * and price it was done at), "#12 buy limit 0.1 EURUSD at 1.07" for a pending order,
     * "#3 EURUSD sl: 1.07 tp: 1.09" for new stops, "#3 by #4" for a close-by.
     */
    public static CharSequence formatResult(Context context, int code, TradeResult result, TradePosition position,
                                            TradeOrder order) {
        final TradeAction action = result.action;
        int digits = result.digits;
        // Falls back to the position's digits, then the order's, when the result carries none; if
        // all are 0, prices print at 0 digits.
        if (digits == 0 && position != null)
            digits = position.digits;
        if (digits == 0 && order != null)
            digits = order.digits;
        final StringBuilder text = new StringBuilder();
        switch (action.action) {
            case 6:
                text.append('#').append(action.position).append(' ').append(action.symbol);
                appendStops(text, action, digits);
                break;
            case 10:
                text.append('#').append(action.position).append(" by #").append(action.position_by);
                break;
            default: {
                // Only action codes from 5 up print a ticket, preferring the request's order over
                // the one the result returns. Lower codes print none.
                final long ticket = action.action >= 5 ? action.order != 0 ? action.order : result.order : 0;
                if (ticket != 0)
                    text.append('#').append(ticket).append(' ');
                text.append(TradeOrder.getType(action.type)).append(' ');
                // The volume the result reports wins over the volume asked for, whenever it is
                // non-zero.
                PeriodFormatter.appendVolume(text, result.volume != 0 ? result.volume : action.volume, true);
                text.append(' ').append(action.symbol);
                // For codes below 5, the result's price is preferred; from 5 up, the requested
                // price is always used.
                final double price = action.action < 5 && result.price != 0 ? result.price : action.price;
                if (price != 0)
                    text.append(" at ").append(PeriodFormatter.formatPrice(price, digits, 0));
                // Only code 7 appends the stop levels to this general layout.
                if (action.action == 7)
                    appendStops(text, action, digits);
            }
        }
        return text.toString();
    }

    private static void appendStops(StringBuilder text, TradeAction action, int digits) {
        if (action.sl != 0)
            text.append(" sl: ").append(PeriodFormatter.formatPrice(action.sl, digits, 0));
        if (action.tp != 0)
            text.append(" tp: ").append(PeriodFormatter.formatPrice(action.tp, digits, 0));
    }
}
