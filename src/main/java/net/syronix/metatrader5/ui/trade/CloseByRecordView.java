/*
 * TradePositionView variant used as a row in the close-by list. It overrides the drawing hooks to
 * gray out text and values while the record is marked not alive. It fills the background with the
 * selected colour only when the record is both checked and checkable, and it draws a header
 * starting with "#" and the position id taken from its tag. Each setter stores its flag and
 * invalidates so the change is redrawn.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import net.syronix.metatrader5.types.TradePosition;

import unnamed.FontCache;

public class CloseByRecordView extends TradePositionView {

    private boolean checked = false;
    private boolean checkable = false;
    /**
     * When false, left texts and values are drawn in grayColor instead of the colour passed in.
     */
    private boolean alive = true;

    public CloseByRecordView(Context context) {
        super(context);
    }

    public CloseByRecordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CloseByRecordView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected float drawLeftText(String text, float y, int color, Canvas canvas) {
        if (alive) {
            return super.drawLeftText(text, y, color, canvas);
        } else {
            return super.drawLeftText(text, y, grayColor, canvas);
        }
    }

    @Override
    protected void drawValue(String text, int color, Canvas canvas) {
        if (alive) {
            super.drawValue(text, color, canvas);
        } else {
            super.drawValue(text, grayColor, canvas);
        }
    }

    /**
     * Needs a TradePosition tag, which the owning row sets, and throws without one. Draws "#<id>,
     * " in dark gray at 16 density-scaled pixels and sets baselineY to smallGap minus the font
     * ascent, so the text's top sits smallGap below the view's top. Returns the drawn text width.
     * The paint is TradeRecordView's shared static one, so the colour, typeface and size set here
     * stay on it afterwards.
     */
    @Override
    protected float drawHeader(String title, Canvas canvas) {
        TradePosition position = (TradePosition) getTag();

        if (position == null) {
            throw new IllegalStateException();
        }

        final String positionTitle = "#" + position.id + ", ";

        Paint paint = TradeRecordView.paint;

        paint.setColor(Color.DKGRAY);
        paint.setTypeface(FontCache.getTypeface(3, getContext()));
        paint.setTextSize(TradeRecordView.density * 16.0f);

        baselineY = TradeRecordView.smallGap - paint.ascent();

        canvas.drawText(positionTitle, TradeRecordView.margin, baselineY, paint);

        return paint.measureText(positionTitle);
    }

    @Override
    protected void drawBackground(Canvas canvas, TradePosition position) {
        // The selection fill goes down first, so the base background drawing lands on top of it.
        if (checked && checkable) {
            canvas.drawColor(selectedColor);
        }

        super.drawBackground(canvas, position);
    }

    public void setAlive(boolean alive) {
        // Skips the redraw when the state is unchanged.
        if (this.alive == alive) {
            return;
        }

        this.alive = alive;

        invalidate();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;

        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        invalidate();
    }
}
