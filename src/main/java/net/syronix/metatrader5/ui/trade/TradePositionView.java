/*
 * Draws an open trade position as a list row: a symbol header, the action with volume, a colored
 * profit and an open-to-close price summary. Positions flagged as assets show only the close
 * price, with no profit and no info lines, and they cannot be expanded. For other positions,
 * bindRecord builds two to four info lines: date comment, external id, stop loss with swap, and
 * take profit with id. drawBackground adds a side bar when the stop-loss or take-profit distance
 * falls below the pip size for the position's digits.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5np.R;

import unnamed.PeriodFormatter;
import unnamed.PositionLevels;
import unnamed.PriceMath;

public class TradePositionView extends TradeRecordView {
    private InfoLine[] infoLines;

    public TradePositionView(Context context) {
        super(context);
    }

    @Override
    protected int getInfoLinesCount() {
        return infoLines == null ? 0 : infoLines.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object tag = getTag();
        // Nothing is drawn unless the tag holds a TradePosition.
        if (tag == null || !(tag instanceof TradePosition))
            return;
        TradePosition position = (TradePosition) tag;
        StringBuilder sb = new StringBuilder();

        drawBackground(canvas, position);

        // Header
        String text = position.symbol + ", ";
        float headerLength = drawHeader(text, canvas);

        // Type (left)
        int color = position.action == 1 ? redColor :
                (position.action == 0 ? blueColor : grayColor);
        // Action 1 is drawn in red, action 0 in blue and any other action in gray. The action and
        // the volume are drawn together after the header.
        sb.append(position.getAction()).append(" ");
        PeriodFormatter.appendVolume(sb, position.volume, true);
        drawLeftText(sb.toString(), headerLength, color, canvas);

        // Profit is blue when zero or positive and red when negative, and it is formatted with the
        // currency digits.
        if (!position.isAsset) {
            double profit = position.profit;
            color = profit >= 0 ? blueColor : redColor;
            drawValue(PeriodFormatter.formatNumber(profit, position.digitsCurrency), color, canvas);
        }

        String open = PeriodFormatter.formatValue(position.priceOpen, position.digits, 3);
        String close = PeriodFormatter.formatValue(position.priceClose, position.digits, 0);
        sb.setLength(0);
        if (position.isAsset)
            sb.append(close);
        else
            sb.append(open).append(" ")
              .append(arrow)
              .append(" ")
              .append(close);
        drawSummary(sb.toString(), canvas);

        // Asset rows skip info lines; for assets, bindRecord returns early and leaves infoLines
        // unchanged.
        if (!position.isAsset)
            drawInfoLines(infoLines, canvas);
    }

    @Override
    public void toggleExpanded() {
        Object tag = getTag();
        // Only non-asset positions reach the base toggle, so asset rows stay collapsed.
        if (tag instanceof TradePosition && !((TradePosition)tag).isAsset) {
            super.toggleExpanded();
        }
    }

    @Override
    protected void bindRecord(Object tag) {
        Context context = getContext();
        if (context == null || tag == null || tag instanceof TradePosition == false)
            return;
        TradePosition position = (TradePosition) tag;
        if (position.isAsset)
            return;

        String date = buildDateComment(position.date, position.comment);
        final String externalId = position.externalId;
        // The count is two fixed rows, plus one for a non-empty date comment and one for a
        // non-empty external id. For example, a date with no external id gives 3.
        int strings = 4;
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(externalId))
            strings = 4;
        else if (!TextUtils.isEmpty(date) || !TextUtils.isEmpty(externalId))
            strings = 3;
        else if (TextUtils.isEmpty(date) && TextUtils.isEmpty(externalId))
            strings = 2;

        // A fresh array is built on every bind. Slots are created only as they are filled, in the
        // order of the checks below.
        infoLines = new InfoLine[strings];
        int n = 0;
        if (!TextUtils.isEmpty(date)) {
            infoLines[0] = new InfoLine();
            infoLines[n++].setLeft(date, null);
        }

        if (!TextUtils.isEmpty(externalId)) {
            infoLines[n] = new InfoLine();
            infoLines[n++].setLeft(externalId, null);
        }

        // Stop loss and swap share the next row. Swap uses the currency digits; stop loss uses the
        // price digits and shows an em dash when it normalizes to zero.
        infoLines[n] = new InfoLine();
        String sl = PriceMath.normalize(position.sl, position.digits) == 0 ? emDash : PeriodFormatter.formatValue(position.sl, position.digits, 0);
        infoLines[n].setLeft(context.getString(R.string.sl), sl);
        infoLines[n].setRight(context.getString(R.string.swap), PeriodFormatter.formatValue(position.swap, position.digitsCurrency, 0));

        // The pre-increment moves to the last index, because the count above includes exactly
        // these rows.
        infoLines[++n] = new InfoLine();
        String tp = PriceMath.normalize(position.tp, position.digits) == 0 ? emDash : PeriodFormatter.formatValue(position.tp, position.digits, 0);
        infoLines[n].setLeft(context.getString(R.string.tp), tp);
        // A zero id leaves the right column empty, since a new InfoLine has no right pair.
        if (position.id != 0)
            infoLines[n].setRight("", "#" + position.id);
    }

    /**
     * Fills the row with the background color for the current drawable state, falling back to its
     * default color, then draws the indicator bar and the bottom divider.
     */
    protected void drawBackground(Canvas canvas, TradePosition position) {
        // Background
        int color = itemBackground.getColorForState(getDrawableState(), itemBackground.getDefaultColor());
        canvas.drawColor(color);

        long sl1 = PositionLevels.stopLossDistance(position);
        long tp1 = PositionLevels.takeProfitDistance(position);
        // Stop loss takes priority when its distance is below both the take-profit distance and
        // the pip size; otherwise take profit is checked against the pip size alone. With 5 digits
        // the threshold is 100, so sl1 = 40 with tp1 = 300 gives red and sl1 = 0 gives yellow. The
        // bar is 4 density units wide along the left edge.
        if (sl1 < tp1 && sl1 < pipSize(position.digits)) {
            paint.setColor(sl1 <= 0 ? indicatorYellow : indicatorRed);
            canvas.drawRect(0, 0, 4*density, getMeasuredHeight(), paint);
        } else if (tp1 < pipSize(position.digits)) {
            paint.setColor(tp1 <= 0 ? indicatorYellow : indicatorGreen);
            canvas.drawRect(0, 0, 4*density, getMeasuredHeight(), paint);
        }

        // Divider
        if (dividerVisible) {
            paint.setColor(dividerColor);
            canvas.drawRect(0, canvas.getHeight() - density, canvas.getWidth(), canvas.getHeight(), paint);
        }
    }

    public TradePositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradePositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
