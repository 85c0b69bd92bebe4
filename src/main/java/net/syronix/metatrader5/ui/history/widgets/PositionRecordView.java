/*
 * Draws one closed-position row of a history list, reading the HistoryPosition from the view's tag
 * when drawing. bindRecord builds three or four info lines: SL/TP, open time and swap, id and
 * commission, plus a fee row when the commission fee is nonzero. getInfoLinesCount reports that
 * number. onDraw paints the header, close date, price summary, profit and info lines, and only
 * after them the divider and close-reason side bar, so those two are drawn over the content.
 */
package net.syronix.metatrader5.ui.history.widgets;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.ui.trade.TradeRecordView;
import net.syronix.metatrader5np.R;

import unnamed.PriceMath;
import unnamed.PeriodFormatter;

public class PositionRecordView extends TradeRecordView {

    /**
     * Null before the first bindRecord, so the count is zero then.
     */
    private InfoLine[] lines;

    public PositionRecordView(Context context) {
        super(context);
        autoResize = false;
    }

    /**
     * Fills a bar 4 density units wide down the full left edge.
     */
    private void drawSideBar(int color, Canvas canvas) {
        paint.setColor(color);
        canvas.drawRect(0, 0, 4.0F * density, canvas.getHeight(), paint);
    }

    @Override
    protected int getInfoLinesCount() {
        return lines == null ? 0 : lines.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object object = getTag();
        if (object == null || !(object instanceof HistoryPosition)) {
            return;
        }
        HistoryPosition position = (HistoryPosition) object;
        StringBuilder s = new StringBuilder();

        // position Header (BUY/SELL, ClosedVolume/OpenVolume)
        if (position.type > 1) {
            // Types above 1 show only the type text; balance positions add the open time when it
            // is positive and the comment when it is non-empty.
            drawHeader(position.getType(), canvas);
            if (position.isBalance()) {
                if (position.openTime > 0) {
                    drawRightText(PeriodFormatter.formatDateTime(position.openTime), canvas);
                }
                if (position.comment != null && !position.comment.isEmpty()) {
                    drawEllipsizedText(position.comment, canvas);
                }
            }
        } else {
            // Type 1 is red and type 0 is blue; a negative type reaching this branch is gray.
            int color;
            if (position.type == 1) {
                color = redColor;
            } else if (position.type == 0) {
                color = blueColor;
            } else {
                color = grayColor;
            }
            s.setLength(0);
            s.append(position.symbol);
            s.append(", ");
            float headerWidth = drawHeader(s.toString(), canvas);

            s.setLength(0);
            s.append(position.getType()).append(' ');
            // A fully closed position shows one volume; a partial close shows the closed volume,
            // "/", then the open volume.
            if (position.closeVolume == position.openVolume) {
                PeriodFormatter.appendVolume(s, position.openVolume, true);
            } else {
                PeriodFormatter.appendVolume(s, position.closeVolume, true);
                s.append('/');
                PeriodFormatter.appendVolume(s, position.openVolume, true);
            }
            drawLeftText(s.toString(), headerWidth, color, canvas);
        }

        // date
        if (position.closeTime > 0) {
            // The close time is drawn only when positive, so an unset time leaves that spot blank.
            drawRightText(PeriodFormatter.formatDateTime(position.closeTime), canvas);
        }

        s.setLength(0);
        if (position.type <= 1) {
            // For types 0 and 1, the summary is the open price, the arrow string and the close
            // price, both at the position's digits.
            String openPrice = PeriodFormatter.formatPrice(position.openPrice, position.digits, 0);
            String closePrice = PeriodFormatter.formatPrice(position.closePrice, position.digits, 0);

            s.setLength(0);
            s.append(openPrice).append(" ").append(arrow).append(" ").append(closePrice);
            drawSummary(s.toString(), canvas);
        }

        // Profit is shown for every type, and zero profit is blue.
        int color = position.profit >= 0 ? blueColor : redColor;
        drawUpperRightText(PeriodFormatter.formatValue(position.profit, position.digitsCurrency), color, canvas);
        drawInfoLines(lines, canvas);

        // The divider and side bar are drawn last, so they paint over anything already in their
        // area.
        paint.setColor(dividerColor);
        canvas.drawRect(0, canvas.getHeight() - density, canvas.getWidth(), canvas.getHeight(), paint);

        // side marker by close reason
        switch (position.closeReason) {
            // Close reason 3 gets a green bar and 4 a red bar; any other reason gets none.
            case 3:
                drawSideBar(indicatorGreen, canvas);
                break;
            case 4:
                drawSideBar(indicatorRed, canvas);
                break;
        }
    }

    @Override
    protected void bindRecord(Object object) {
        Context context = getContext();
        HistoryPosition position = (HistoryPosition) object;
        if (context == null || object == null) {
            return;
        }
        // A list is used because the fee row is optional; it is copied to the array at the end.
        ArrayList<InfoLine> lines = new ArrayList<>(3);

        // The em dash (code point 0x2014) stands in for an unset stop loss or take profit.
        String emDash = new String(Character.toChars(0x2014));
        // A level that normalizes to 0.0 at the position's digits is treated as unset.
        boolean sl = PriceMath.normalize(position.sl, position.digits) != 0.0;
        boolean tp = PriceMath.normalize(position.tp, position.digits) != 0.0;
        String slText = sl ? Double.toString(position.sl) : emDash;
        String tpText = tp ? Double.toString(position.tp) : emDash;

        InfoLine line = new InfoLine();
        line.setLeft(context.getString(R.string.sl), slText);
        line.setRight(context.getString(R.string.tp), tpText);
        lines.add(line);

        line = new InfoLine();
        // The open time fills the left side only when positive, while the swap always fills the
        // right.
        if (position.openTime > 0) {
            line.setLeft(context.getString(R.string.time_trade_open_short), PeriodFormatter.formatDateTime(position.openTime));
        }
        line.setRight(context.getString(R.string.swap), PeriodFormatter.formatPrice(position.storage, position.digitsCurrency, 0));
        lines.add(line);

        line = new InfoLine();
        // The label is a literal rather than a string resource.
        line.setLeft("Id:", "#" + position.id);
        line.setRight(context.getString(R.string.commission), PeriodFormatter.formatPrice(position.commission, position.digitsCurrency, 0));
        lines.add(line);

        if (position.commission_fee != 0) {
            line = new InfoLine();
            line.setRight(context.getString(R.string.commission_fee),
                    PeriodFormatter.formatPrice(position.commission_fee, position.digitsCurrency, 0));
            lines.add(line);
        }

        // Replaces the previous lines with 3 rows, or 4 when the commission fee is nonzero.
        this.lines = lines.toArray(new InfoLine[0]);
    }
}
