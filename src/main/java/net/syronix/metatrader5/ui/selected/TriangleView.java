/*
 * Draws a filled right triangle whose legs run along the top and left edges, sized and coloured
 * from layout attributes or the setters. The view always measures itself as a triangleSize square
 * and ignores the parent's constraints.
 */
package net.syronix.metatrader5.ui.selected;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.PriceViewAttrs;

public class TriangleView extends View {

  /**
   * Shared by every instance, so onDraw sets the colour each time before drawing.
   */
  private static final Paint fillPaint = new Paint();

  static {
    fillPaint.setAntiAlias(true);
  }

  private int triangleColor;
  private int triangleSize;
  private Path trianglePath = new Path();

  public TriangleView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Retrieve attributes from layout
    TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs, PriceViewAttrs.TRIANGLE_VIEW, 0, 0);
    try {
      triangleColor = a.getColor(0, 0);
      // Both attributes default to 0, which gives a transparent colour and a 0 by 0 view.
      triangleSize = a.getDimensionPixelSize(1, 0);
    } finally {
      a.recycle();
    }
    trianglePath = buildTrianglePath(triangleSize);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(triangleSize, triangleSize);
  }

  private Path buildTrianglePath(int size) {
    Path res = new Path();
    res.setFillType(Path.FillType.EVEN_ODD);
    res.moveTo(0, 0);
    res.lineTo(size, 0);
    res.lineTo(0, size);
    res.lineTo(0, 0);
    res.close();
    return res;
  }

  public int getTriangleColor() {
    return triangleColor;
  }

  public int getTriangleSize() {
    return triangleSize;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    fillPaint.setColor(triangleColor);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    canvas.drawPath(trianglePath, fillPaint);
  }

  public void setTriangleColor(int color) {
    triangleColor = color;
    invalidate();
  }

  public void setTriangleSize(int size) {
    triangleSize = size;
    trianglePath = buildTrianglePath(size);
    invalidate();
    // The measured size depends on triangleSize, so a new layout pass is needed as well as a
    // redraw.
    requestLayout();
  }
}
