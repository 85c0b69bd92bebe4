/*
 * Draws a row of small dots along the bottom edge of the view, spaced 8 dp apart, in the list
 * divider colour.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;

public class DotsView extends View {

    private final RectF bounds = new RectF();
    private final Paint paint = new Paint();

    public DotsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        configurePaint();
    }

    public DotsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        configurePaint();
    }

    private void configurePaint() {
        Resources resources = getResources();

        // With no resources the paint keeps its default colour and stays without anti-aliasing.
        if (resources == null) {
            return;
        }

        paint.setColor(resources.getColor(R.color.color_list_divider));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bias = (int) DeviceUtils.toPixels(8, getResources());
        float dotRadius = DeviceUtils.toPixels(2.5f, getResources());
        // The dot count is the width divided by the spacing, rounded down; for example a width of
        // 100 px with 16 px spacing gives 6 dots at x = 0, 16, …, 80.
        int xCount = getWidth() / bias;

        bounds.bottom = getHeight();
        // Every dot is dotRadius tall and rests on the bottom edge.
        bounds.top = bounds.bottom - dotRadius;

        for (int i = 0; i < xCount; i++) {
            int x = i * bias;
            // Each oval spans from x - dotRadius to x, so it ends at its step point and the first
            // one lies left of x = 0.
            bounds.left = x - dotRadius;
            bounds.right = x;

            canvas.drawOval(bounds, paint);
        }
    }
}
