/*
 * Carries the outcome of one trade request, with every field final and filled by the private
 * constructor. getError turns a numeric return code into an Android string resource id. It is a
 * switch, so the order of its cases has no effect. Recognized codes map directly to their
 * resource, while any other code is written to the Journal log before falling back to the generic
 * error resource.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Journal;
import net.syronix.tools.Keep;

import unnamed.ResourceIds4;

@Keep
public class TradeResult {
    /**
     * Return code of the request; pass it to getError to get a message resource.
     */
    public final int retcode;
    public final long deal;
    public final long order;
    public final long volume;
    public final long time;
    public final int digits;
    public final String comment;
    public final TradeAction action;

    public final double price;
    public final double bid;
    public final double ask;
    public final long timeout;

    /**
     * Private, so other classes cannot build instances with new; every argument is stored exactly
     * as passed.
     */
    private TradeResult(int retcode, TradeAction action, long deal, long order, long volume,
                       double price, String comment, long time, double bid, double ask,
                       int digits, long timeout) {
        this.retcode = retcode;
        this.action = action;
        this.deal = deal;
        this.order = order;
        this.volume = volume;
        this.price = price;
        this.comment = comment;
        this.time = time;
        this.bid = bid;
        this.ask = ask;
        this.digits = digits;
        this.timeout = timeout;
    }

    /**
     * Returns a resource id, not text, so callers resolve it through a Context. Example:
     * getError(10019) gives redcodeNo_money, while getError(12345) logs "unknown code [12345]" and
     * gives redcodeError.
     */
    public static int getError(int code) {
        // Stays 0 only briefly: every branch, default included, assigns a resource id before the
        // return.
        int message = 0;
        switch (code) {
            case 10006:
                message = ResourceIds4.redcode_reject;
                break;
            case 10007:
                message = ResourceIds4.redcode_cancel;
                break;
            case 10040:
                message = ResourceIds4.redcodeLimit_orders;
                break;
            case 10045:
                message = ResourceIds4.redcodeClose_only;
                break;
            case 10046:
                message = ResourceIds4.redcode_10046;
                break;
            // Maps to the same generic resource as the default branch, but writes no Journal
            // entry.
            case 10011:
                message = ResourceIds4.redcodeError;
                break;
            case 10012:
                message = ResourceIds4.redcode_timeout;
                break;
            case 10013:
                message = ResourceIds4.redcode_invalid;
                break;
            case 10014:
                message = ResourceIds4.redcode_invalid_volume;
                break;
            case 10015:
                message = ResourceIds4.redcodeInvalid_price;
                break;
            case 10016:
                message = ResourceIds4.redcodeInvalid_stops;
                break;
            case 10017:
                message = ResourceIds4.redcodeTrade_disabled;
                break;
            case 10018:
                message = ResourceIds4.redcodeMarket_closed;
                break;
            case 10019:
                message = ResourceIds4.redcodeNo_money;
                break;
            case 10020:
                message = ResourceIds4.redcodePrice_changed;
                break;
            case 10021:
                message = ResourceIds4.redcode_price_off;
                break;
            case 10022:
                message = ResourceIds4.redcode_invalid_exp;
                break;
            case 10023:
                message = ResourceIds4.redcodeOrder_changed;
                break;
            case 10024:
                message = ResourceIds4.redcodeToo_many_requests;
                break;
            case 10029:
                message = ResourceIds4.redcodeFrozen;
                break;
            case 10030:
                message = ResourceIds4.redcodeInvalid_fill;
                break;
            case 10031:
                message = ResourceIds4.redcodeConnection;
                break;
            case 10033:
                message = ResourceIds4.redcodeLimit_positions;
                break;
            case 10034:
                message = ResourceIds4.redcodeLimit_volume;
                break;
            case 10035:
                message = ResourceIds4.redcodeInvalid_order;
                break;
            case 10036:
                message = ResourceIds4.redcodePosition_closed;
                break;
            // Unknown codes are logged so they show up in the journal, then fall back to the
            // generic error text.
            default:
                Journal.add("TradeResult", "unknown code [" + code + "]");
                message = ResourceIds4.redcodeError;
        }
        return message;
    }
}
