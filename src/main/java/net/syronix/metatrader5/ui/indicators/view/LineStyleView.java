/*
 * Draws one 3 dp stroke in a colour held by the view. setColor stores the colour and invalidates,
 * and onDraw copies it into the paint on every draw, so the stroke always shows the last colour
 * set.
 */
package net.syronix.metatrader5.ui.indicators.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DeviceUtils;

/**
 * A sample of a line's colour: a horizontal stroke across the middle of the view.
 */
public class LineStyleView extends View {
    private final Paint paint = new Paint();
    private int color;

    public LineStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DeviceUtils.dpToPx(3));
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        // The stroke sits at half the height, so a 24 px view draws it at 12 px. It runs between
        // the left and right padding.
        final float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
    }
}
