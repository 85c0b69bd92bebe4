/*
 * Draws a circle that grows and fades inside its bounds after a focused or pressed state.
 * startRipple sets an end time 800 ms ahead and fixes the origin at the hotspot, or at the bounds
 * center computed by setBounds. draw turns the remaining time into a radius and alpha and
 * invalidates itself each frame until the end time passes, then returns to idle. Losing those
 * states while a ripple runs shortens the rest of it through setDuration.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleRippleDrawable extends Drawable {
    private Paint paint = new Paint();
    private RectF rippleBounds = new RectF();
    /**
     * Holds the time the ripple ends, not when it began. 0 means no ripple is running.
     */
    private long startTime = 0;
    private float originX = 0;
    private float originY = 0;
    private float centerX = 0;
    private float centerY = 0;
    private float maxRadius = 0;
    private int duration = 800;

    public CircleRippleDrawable(int color) {
        paint.setColor(color);
    }

    private void setDuration(int ms) {
        long now;
        long delta;
        float scale;

        if (ms <= 0 || duration == ms) return;
        // The remaining time is scaled to the new length. Example: 600 ms left of 800, changed to
        // 400, gives scale 2 and 300 ms left.
        if (duration == 0) duration = ms;
        else {
            now = System.currentTimeMillis();
            scale = (float) duration / (float) ms;

            // delta is the time left, so startTime becomes now plus delta times ms over duration.
            delta = startTime - now;
            startTime = startTime - delta + (long) ((float) delta / scale);
            duration = ms;
            invalidateSelf();
        }
    }

    private void startRipple() {
        // A ripple already running is not restarted.
        if (startTime != 0) return;

        duration = 800;
        startTime = System.currentTimeMillis() + duration;
        originX = centerX;
        originY = centerY;
        invalidateSelf();
    }

    /**
     * @see Drawable#draw(Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float progress;
        long offs;

        rippleBounds.left = bounds.left;
        rippleBounds.right = bounds.right;
        rippleBounds.top = bounds.top;
        rippleBounds.bottom = bounds.bottom;

        if (startTime == 0) return;
        offs = startTime - System.currentTimeMillis();
        // Example: 200 ms left of 800 gives progress 0.75, so the radius is 75% of maxRadius.
        progress = 1.f - ((float) offs / (float) duration);

        if (progress < 1.f) {
            float radius = progress * maxRadius;
            canvas.clipRect(0, 0, rippleBounds.width(), rippleBounds.height());
            canvas.drawCircle(originX, originY, radius, paint);
            // The alpha is set after the circle is drawn, so it affects the next frame. It fades
            // from 128 toward 0.
            paint.setAlpha((int) ((1. - progress) * 128.));
            invalidateSelf();
        } else
            startTime = 0;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        int w;
        int h;

        super.setBounds(left, top, right, bottom);
        w = right - left;
        h = bottom - top;
        centerX = (float) w * 0.5f;
        centerY = (float) h * 0.5f;
        // The larger side, so the circle covers the bounds from any origin inside them.
        maxRadius = (float) Math.max(w, h);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setHotspot(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Focused or pressed states start the ripple; otherwise a running ripple
     * is sped up to 400 ms.
     */
    @Override
    public boolean setState(final int[] states) {
        int i;
        boolean pressed = false;
        long needsRefresh = startTime;

        for (i = 0; i < states.length; i++) {
            if (states[i] == android.R.attr.state_focused || states[i] == android.R.attr.state_pressed) {
                startRipple();
                pressed = true;
            }
        }
        if (!pressed && startTime != 0) setDuration(400);

        // Returns true when startTime is unchanged by this call.
        return needsRefresh == startTime;
    }

}
