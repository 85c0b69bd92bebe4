/*
 * Draws one deal row of a history list on a canvas, reading the TradeDeal from the view's tag each
 * time it draws. bindRecord must run with the same deal to build the info lines that onDraw paints
 * last; until then getInfoLinesCount reports zero. onDraw paints the background and reason marker,
 * then a header whose layout depends on the action code, the date, a volume-and-price summary, and
 * the profit when it applies. The colors, paint, density and draw helpers come from
 * TradeRecordView.
 */
package net.syronix.metatrader5.ui.history.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.ui.trade.TradeRecordView;
import net.syronix.metatrader5np.R;

import unnamed.PeriodFormatter;

public class DealRecordView extends TradeRecordView {

    /**
     * Built by bindRecord as two fixed rows, plus one row for a nonzero commission fee and one for
     * a non-empty external id, so the length is 2 to 4.
     */
    private InfoLine[] lines;

    public DealRecordView(Context context) {
        super(context);
        autoResize = false;
    }

    @Override
    protected int getInfoLinesCount() {
        // The array is null before the first bindRecord, so the count is zero then.
        return lines == null ? 0 : lines.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object object = getTag();
        // Drawing follows the tag, not the bound object; a tag that is not a TradeDeal leaves the
        // row entirely unpainted, background included.
        if (object == null || !(object instanceof TradeDeal)) {
            return;
        }
        TradeDeal deal = (TradeDeal) object;
        // One builder is reused for every text piece, and setLength(0) clears it before each use.
        StringBuilder s = new StringBuilder();

        // draw item background
        drawDealBackground(canvas, deal);

        // header (symbol, action, entry)
        if (deal.action > 1) {
            // Action codes above 1 show only the action text, with no symbol or entry.
            drawHeader(deal.getAction(), canvas);
        } else {
            // Codes 0 and 1 are blue and red; anything else reaching this branch (a negative code)
            // is gray.
            int action_color;
            if (deal.action == 0)
                action_color = blueColor;
            else if (deal.action == 1)
                action_color = redColor;
            else
                action_color = grayColor;
            s.setLength(0);
            s.append(deal.symbol);
            s.append(", ");
            // The returned header width is the x offset where the colored "action, entry" text
            // continues the same line.
            float headerWidth = drawHeader(s.toString(), canvas);

            s.setLength(0);
            s.append(deal.getAction());
            s.append(", ");
            s.append(deal.getEntry());
            drawLeftText(s.toString(), headerWidth, action_color, canvas);
        }
        // date
        drawRightText(PeriodFormatter.formatDateTime(deal.date), canvas);

        s.setLength(0);
        // The summary is the volume, " at ", and the open price at the deal's digits, and it is
        // drawn only for codes 0 and 1.
        if (deal.action <= 1) {
            PeriodFormatter.appendVolume(s, deal.volume, true);
            s.append(" at ").append(PeriodFormatter.formatPrice(deal.priceOpen, deal.digits, 0));
            drawSummary(s.toString(), canvas);
        }

        // profit
        if (deal.action > 1 ||
            deal.entry != 0) {

            // Profit appears for codes above 1, or for codes 0 and 1 when entry is nonzero; zero
            // profit is blue. Balance deals also show their comment, ellipsized, when it is
            // non-empty.
            int color = deal.profit >= 0 ? blueColor : redColor;
            if (deal.isBalance()) {
                if (deal.comment != null && !deal.comment.isEmpty()) {
                    drawEllipsizedText(deal.comment, canvas);
                }
            }
            drawUpperRightText(PeriodFormatter.formatValue(deal.profit, deal.digitsCurrency), color, canvas);
        }

        drawInfoLines(lines, canvas);
    }

    @Override
    protected void bindRecord(Object object) {
        Context context = getContext();
        if (context == null || object == null || !(object instanceof TradeDeal)) {
            return;
        }
        TradeDeal deal = (TradeDeal) object;
        // The count is found first so the array has no empty slots. For example, a nonzero fee
        // plus an external id gives 4 rows.
        int lines_count = 2;
        if (deal.commissionFee != 0) lines_count++;
        if (!TextUtils.isEmpty(deal.externalId)) lines_count++;

        lines = new InfoLine[lines_count];
        for (int i = 0; i < lines_count; i++)
            lines[i] = new InfoLine();

        lines[0].setLeft(context.getString(R.string.deal_with_dots), String.valueOf(deal.deal));
        lines[0].setRight(context.getString(R.string.swap), PeriodFormatter.formatPrice(deal.swap, deal.digitsCurrency, 0));
        lines[1].setLeft(context.getString(R.string.order_with_dots), String.valueOf(deal.order));
        lines[1].setRight(context.getString(R.string.charges), PeriodFormatter.formatPrice(deal.commission, deal.digitsCurrency, 0));

        // pos is the next free row, so the external id lands on row 2 without a fee and on row 3
        // with one.
        int pos = 2;
        if (deal.commissionFee != 0) {
            // The fee row fills only its right column, and the external-id row fills only its
            // left, so the two never share a row.
            lines[pos].setRight(context.getString(R.string.commission_fee),
                    PeriodFormatter.formatPrice(deal.commissionFee, deal.digitsCurrency, 0));
            pos++;
        }
        if (!TextUtils.isEmpty(deal.externalId)) {
            lines[pos].setLeft(context.getString(R.string.external_id), deal.externalId);
        }
    }

    /**
     * Fills with the item background for the current drawable state, falling back to its default
     * color. It marks order_reason 3 with a green bar and 4 with a red bar, each 4 density units
     * wide on the left edge, and ends with a divider one density unit high along the bottom.
     */
    protected void drawDealBackground(Canvas canvas, TradeDeal deal) {
        canvas.drawColor(itemBackground.getColorForState(getDrawableState(), itemBackground.getDefaultColor()));
        // side marker by order reason
        switch (deal.order_reason) {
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
