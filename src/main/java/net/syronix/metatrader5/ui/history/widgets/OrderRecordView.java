/*
 * Draws one order row of a history list, reading the TradeOrder from the view's tag when drawing.
 * bindRecord builds the info lines from the same order: an optional row from buildDateComment,
 * then a stop-loss row and a take-profit row. getInfoLinesCount reports that number, and onDraw
 * paints the lines last. Before them, onDraw draws the background and reason marker, a "symbol,
 * type" header colored by type, a volume summary with the open price or "market", the order state
 * at the top right, and the done date.
 */
package net.syronix.metatrader5.ui.history.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;

import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.ui.trade.TradeRecordView;
import net.syronix.metatrader5np.R;

import unnamed.PriceMath;
import unnamed.PeriodFormatter;

public class OrderRecordView extends TradeRecordView {

    private InfoLine[] lines;

    public OrderRecordView(Context context) {
        super(context);
        autoResize = false;
    }

    @Override
    protected int getInfoLinesCount() {
        return lines == null ? 0 : lines.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object object = getTag();
        // Any other tag leaves the row unpainted.
        if (object == null || !(object instanceof TradeOrder)) {
            return;
        }
        TradeOrder order = (TradeOrder) object;

        // draw item background
        StringBuilder s = new StringBuilder();
        drawOrderBackground(canvas, order);

        // header (symbol, order type)
        s.setLength(0);
        s.append(order.symbol);
        s.append(", ");
        float headerWidth = drawHeader(s.toString(), canvas);

        int action_color;
        // Type codes 0, 2, 4 and 6 are blue; every other type is red.
        if (order.type == 0 ||
                order.type == 2 ||
                order.type == 4 ||
                order.type == 6) {
            action_color = blueColor;
        } else {
            action_color = redColor;
        }
        drawLeftText(order.getType(), headerWidth, action_color, canvas);
        s.setLength(0);
        PeriodFormatter.appendVolumes(s, order.volumeInitial, order.volumeCurrent);
        // An open price of zero or below prints " at market" instead of a number.
        if (order.priceOpen > 0.0) {
            s.append(" at ").append(PeriodFormatter.formatValue(order.priceOpen, order.digits));
        } else {
            s.append(" at ").append("market");
        }
        drawSummary(s.toString(), canvas);

        // state
        String state = order.getState();
        // Sets the shared paint to bold at 16 density units just before the state text is drawn at
        // the top right.
        paint.setTextSize(16 * density);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        drawUpperRightText(state, grayColor, canvas);

        // done date
        drawRightText(PeriodFormatter.formatDateTime(order.dateDone), canvas);

        drawInfoLines(lines, canvas);
    }

    @Override
    protected void bindRecord(Object object) {
        Context context = getContext();
        if (context == null || object == null || !(object instanceof TradeOrder)) {
            return;
        }
        TradeOrder order = (TradeOrder) object;

        // When buildDateComment yields non-empty text for the setup date and comment, that text
        // becomes row 0 and the SL/TP rows shift down by one, giving 3 rows instead of 2.
        String s = buildDateComment(order.dateSetup, order.comment);
        int index;
        if (s != null && !s.isEmpty()) {
            lines = new InfoLine[3];
            lines[0] = new InfoLine();
            // The date/comment text fills the left label with no value beside it.
            lines[0].setLeft(s, null);
            index = 1;
        } else {
            lines = new InfoLine[2];
            index = 0;
        }

        lines[index] = new InfoLine();
        // A stop loss that normalizes to 0.0 at the order's digits counts as unset and shows
        // emDash.
        String sl = PriceMath.normalize(order.sl, order.digits) == 0.0 ? emDash :
            PeriodFormatter.formatPrice(order.sl, order.digits, 0);
        lines[index].setLeft(context.getString(R.string.sl), sl);
        // The external id shares the right side of the stop-loss row.
        if (!order.externalId.isEmpty()) {
            lines[index].setRight(context.getString(R.string.external_id), order.externalId);
        }

        index++;
        lines[index] = new InfoLine();
        String tp = PriceMath.normalize(order.tp, order.digits) == 0.0 ? emDash :
            PeriodFormatter.formatPrice(order.tp, order.digits, 0);
        lines[index].setLeft(context.getString(R.string.tp), tp);
        // The order ticket fills the right side of the take-profit row as "#" plus the number,
        // with no label.
        s = "#" + order.order;
        lines[index].setRight(null, s);
    }

    /**
     * Paints the same background, side marker and divider as the deal row, but keys the marker on
     * order.reason (3 green, 4 red).
     */
    protected void drawOrderBackground(Canvas canvas, TradeOrder order) {
        canvas.drawColor(itemBackground.getColorForState(getDrawableState(), itemBackground.getDefaultColor()));
        // side marker by order reason
        switch (order.reason) {
            case 3:
                paint.setColor(indicatorGreen);
                canvas.drawRect(0, 0, 4.0F * density, canvas.getHeight(), paint);
                break;
            case 4:
                paint.setColor(indicatorRed);
                canvas.drawRect(0, 0, 4.0F * density, canvas.getHeight(), paint);
                break;
        }
        paint.setColor(dividerColor);
        canvas.drawRect(0, canvas.getHeight() - density, canvas.getWidth(), canvas.getHeight(), paint);
    }
}
