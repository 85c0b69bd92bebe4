/*
 * Draws one quote row from the SelectedRecord held in the view's tag. The ask and bid prices sit
 * right-aligned in columns of maxWidth, each coloured by its direction. The symbol is drawn on the
 * left and ellipsized to the space left of the prices. The row height is fixed at 48 scaled pixels
 * whatever the parent asks.
 */
package net.syronix.metatrader5.ui.selected;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import net.syronix.metatrader5.types.SelectedRecord;

import unnamed.FontCache;
import unnamed.PeriodFormatter;

public class SelectedView extends BaseSelectedView {

  public SelectedView(Context context) {
    super(context);
  }

  public SelectedView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Direction 0 uses upColor, 1 uses downColor, and any other value uses normalColor.
   */
  private void setTextColor(int direction) {
    switch (direction) {
      case 0:
        paint.setColor(upColor);
        break;
      case 1:
        paint.setColor(downColor);
        break;
      default:
        paint.setColor(normalColor);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    SelectedRecord record = (SelectedRecord) getTag();
    float bidRightPos = getMeasuredWidth();
    float maxPriceWidth = maxWidth - triangleSize;

    super.onDraw(canvas);

    if (record == null || canvas == null) {
      return;
    }

    final Paint paint = this.paint;
    final TextPaint textPaint = this.textPaint;
    paint.setTextSize(22 * scaledDensity);
    paint.setTypeface(FontCache.getTypeface(2, getContext()));
    textPaint.set(paint);
    // This is the baseline that centres the text vertically: ascent is negative, so subtracting it
    // moves from the text's top down to its baseline.
    final float verPos = (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2 - paint.ascent();

    if (record.getAsk() != 0) {
      setTextColor(record.getDirectionAsk());
      String askValue = TextUtils.ellipsize(
              PeriodFormatter.formatPrice(record.getAsk(), record.digits, 0),
              textPaint,
              maxPriceWidth - triangleSize / 2.0F,
              TextUtils.TruncateAt.END).toString();
      // Example: width 500, triangleSize 10 and ask text 60 wide give x 430, leaving a
      // triangleSize gap at the right edge.
      bidRightPos -= paint.measureText(askValue) + triangleSize;
      canvas.drawText(askValue, bidRightPos, verPos, paint);
    }

    if (record.getBid() != 0) {
      // The bid column ends maxWidth plus half a triangle from the right edge: width 500, maxWidth
      // 150, triangleSize 10 and text 60 wide start it at 285.
      bidRightPos = getMeasuredWidth() - (maxWidth + triangleSize / 2.0F);
      setTextColor(record.getDirectionBid());
      String bidValue = TextUtils.ellipsize(
              PeriodFormatter.formatPrice(record.getBid(), record.digits, 0),
              textPaint,
              maxPriceWidth,
              TextUtils.TruncateAt.END).toString();
      bidRightPos -= paint.measureText(bidValue);
      canvas.drawText(bidValue, bidRightPos, verPos, paint);
    }

    // bidRightPos now holds the left edge of the leftmost price drawn, or the full width when both
    // prices are zero, so the symbol, starting at triangleSize, ends before them.
    if (record.symbol == null) {
      return;
    }

    String symbolValue = TextUtils.ellipsize(
            record.symbol,
            textPaint,
            bidRightPos - triangleSize,
            TextUtils.TruncateAt.END).toString();
    paint.setColor(tradable ? textColor : defaultColor);
    textPaint.set(paint);
    canvas.drawText(symbolValue, triangleSize, verPos, textPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(getMeasuredWidth(), (int) (48 * scaledDensity));
  }
}
