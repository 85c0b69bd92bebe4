/*
 * Draws a trade order as a list row. The first line shows the symbol header, then the order type
 * and the state at the right; the second line shows a volume-and-price summary. When the row is
 * expanded, info lines show the date with comment, stop loss with current price, take profit with
 * the order number, and the external id and expiration when present. bindRecord fills a reused
 * infoLines array, and onDraw calls it again before drawing the lines.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5np.R;

import unnamed.PeriodFormatter;
import unnamed.PriceMath;

public class TradeOrderView extends TradeRecordView {
    private InfoLine[] infoLines;

    public TradeOrderView(Context context) {
        super(context);
    }

    @Override
    protected int getInfoLinesCount() {
        return infoLines == null ? 0 : infoLines.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object tag = getTag();
        // Nothing is drawn unless the tag holds a TradeOrder; the base class setTag stores the
        // record there.
        if (tag == null || !(tag instanceof TradeOrder))
            return;
        TradeOrder order = (TradeOrder) tag;
        StringBuilder sb = new StringBuilder();

        drawBackground(canvas, order);

        // Header
        String text = order.symbol + ", ";
        float headerLength = drawHeader(text, canvas);

        // Type (left)
        int color = order.type == 0 || order.type == 2 ||
                order.type == 4 || order.type == 6 ?
                blueColor : redColor;
        // Type codes 0, 2, 4 and 6 are drawn in blue and every other code in red. The text starts
        // right after the header, using the header's measured width as its x offset.
        drawLeftText(order.getType(), headerLength, color, canvas);

        sb.setLength(0);
        PeriodFormatter.appendVolumes(sb, order.volumeInitial, order.volumeCurrent);
        sb.append(" at ");
        // A zero or negative open price prints "market" in place of a number, so the summary ends
        // in " at market".
        if (order.priceOpen > 0)
            sb.append(PeriodFormatter.formatNumber(order.priceOpen, order.digits));
        else
            sb.append("market");
        drawSummary(sb.toString(), canvas);

        drawValue(order.getState(), grayColor, canvas);

        // Rebinds from the current tag on every draw, so the info lines follow changes to the
        // order's fields even when setTag is not called again.
        bindRecord(getTag());
        drawInfoLines(infoLines, canvas);
    }

    @Override
    protected void bindRecord(Object tag) {
        Context context = getContext();
        if (context == null || tag == null || tag instanceof TradeOrder == false)
            return;
        TradeOrder order = (TradeOrder) tag;
        String date = buildDateComment(order.dateSetup, order.comment);
        // Two rows are always present: stop loss with price, and take profit with order number. A
        // non-empty external id, an expiration and a non-empty date comment each add one row, so a
        // date plus an expiration with no external id gives 4.
        int strings = 2;
        if (!TextUtils.isEmpty(order.externalId))
            strings++;
        if (order.expirationType != 0)
            strings++;
        if (date != null && !date.isEmpty())
            strings++;

        // The array is reused while its size still matches. Each right pair is reset so that no
        // right column from an earlier bind survives; every left pair is overwritten below.
        if (infoLines == null || infoLines.length != strings)
            infoLines = new InfoLine[strings];
        for (int i = 0; i < strings; i++) {
            if (infoLines[i] == null)
                infoLines[i] = new InfoLine();
            infoLines[i].setRight(null, null);
        }

        int n = 0;
        if (date != null && !date.isEmpty())
            infoLines[n++].setLeft(date, null);

        // A stop loss that normalizes to zero at the order's digits is shown as an em dash.
        String sl = PriceMath.normalize(order.sl, order.digits) == 0 ? emDash : PeriodFormatter.formatValue(order.sl, order.digits, 0);
        infoLines[n].setLeft(context.getString(R.string.sl), sl);
        infoLines[n++].setRight(context.getString(R.string.price), PeriodFormatter.formatValue(order.priceCurrent, order.digits, 0));
        String tp = PriceMath.normalize(order.tp, order.digits) == 0 ? emDash : PeriodFormatter.formatValue(order.tp, order.digits, 0);
        infoLines[n].setLeft(context.getString(R.string.tp), tp);
        infoLines[n++].setRight(null, "#" + order.order);

        // The length checks keep the optional rows inside the array sized above.
        if (!TextUtils.isEmpty(order.externalId) && infoLines.length > n)
            infoLines[n++].setLeft(context.getString(R.string.external_id), order.externalId);
        if (order.expirationType != 0 && infoLines.length > n)
            infoLines[n].setLeft(context.getString(R.string.expiration)+": " + order.getExpiration(context), null);
    }

    /**
     * Fills the row with the background's default color, ignoring pressed or selected state, then
     * draws a divider one density unit high along the bottom edge.
     */
    protected void drawBackground(Canvas canvas, TradeOrder position) {
        // Background
        canvas.drawColor(itemBackground.getDefaultColor());

        // Divider
        if (dividerVisible) {
            paint.setColor(dividerColor);
            canvas.drawRect(0, canvas.getHeight() - density, canvas.getWidth(), canvas.getHeight(), paint);
        }
    }

    public TradeOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
