/*
 * On every bounds change the card rectangle is recomputed by moving each edge inward by its inset.
 * draw() then fills that rectangle with rounded corners in the paint's colour.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card's background: a rounded rectangle in the card colour, inset by the border widths;
 * cardBounds is where the card is drawn.
 */
public class CardBackgroundDrawable extends Drawable {
    /**
     * Public and mutable, so a caller can read where the card sits; it is overwritten on each
     * bounds change.
     */
    public final RectF cardBounds = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float insetX;
    private final float insetY;

    public CardBackgroundDrawable(Resources resources, int color, float radius, float insetX, float insetY) {
        paint.setColor(color);
        this.radius = radius;
        this.insetX = insetX;
        this.insetY = insetY;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Both sides shrink by the inset, e.g. bounds 0,0,100,50 with insets 4 and 2 give
        // 4,2,96,48.
        cardBounds.set(bounds.left + insetX, bounds.top + insetY, bounds.right - insetX, bounds.bottom - insetY);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(cardBounds, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners and the alpha leave pixels
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
