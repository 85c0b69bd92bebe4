/*
 * Draws a price as up to three text parts produced by PriceFormatter.split, right-aligned in the
 * view: texts[0] at normal size, then texts[1] at large size, then texts[2] at small size raised
 * to the top edge. measureTextWidth computes one shrink factor that both onMeasure and onDraw
 * apply to all three sizes, so the measured box and the drawing agree. Attributes come from the
 * styled-attribute constructor, and the setters change a field and then request redraw and, where
 * size changes, layout.
 */
package net.syronix.metatrader5.ui.selected;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import unnamed.FontCache;
import unnamed.PriceFormatter;
import unnamed.PriceViewAttrs;

public class PriceView extends View {
    /**
     * One static paint is shared by every PriceView, so each measure or draw pass sets size,
     * typeface and color itself before measuring text.
     */
    private static final Paint paint = new Paint();

    static {
        paint.setAntiAlias(true);
    }

    String[] texts = new String[3];
    private Double price = null;
    private int digits = 2;
    private int smallTextSize = 0;
    private int normalTextSize = 0;
    private int largeTextSize = 0;
    private int textColor = Color.WHITE;
    private float scaledDensity = 1;

    /**
     * Reads attributes by index from PriceViewAttrs.PRICE_VIEW. A price equal to Float.MAX_VALUE,
     * the default when absent, means no price. Only this constructor reads attributes; the
     * three-argument one keeps the field defaults, including scaledDensity 1.
     */
    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, PriceViewAttrs.PRICE_VIEW, 0, 0);
        try {
            float priceValue = ta.getFloat(3, Float.MAX_VALUE);
            if (priceValue == Float.MAX_VALUE)
                price = null;
            else
                price = (double) priceValue;
            digits = ta.getInt(0, 2);
            textColor = ta.getColor(5, 0);
            smallTextSize = ta.getDimensionPixelSize(4, 0);
            normalTextSize = ta.getDimensionPixelSize(2, 0);
            largeTextSize = ta.getDimensionPixelSize(1, 0);
            Resources resources = getResources();
            if (resources != null)
                scaledDensity = resources.getDisplayMetrics().scaledDensity;
        } finally {
            ta.recycle();
        }
    }

    public PriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sums the unscaled widths of the filled parts, each at its own size; the int accumulator
     * drops fractions as it adds. If the total exceeds 100 scaled pixels, it returns the shrink
     * factor that fits it. For example, with scaledDensity 2 and a total of 250, it returns 200 /
     * 250 = 0.8; otherwise it returns 1.
     */
    private float measureTextWidth(int textsCount, String[] texts) {
        if (texts == null)
            return 1f;

        int textWidth = 0;
        if (textsCount > 0) {
            paint.setTextSize(normalTextSize);
            textWidth += paint.measureText(texts[0]);
        }
        if (textsCount > 1) {
            paint.setTextSize(largeTextSize);
            textWidth += paint.measureText(texts[1]);
        }
        if (textsCount > 2) {
            paint.setTextSize(smallTextSize);
            textWidth += paint.measureText(texts[2]);
        }
        if (textWidth > 100 * scaledDensity)
            return (100 * scaledDensity) / textWidth;

        return 1.0f;
    }

    private int scaleSize(int size, float scale) {
        return Math.round(size*scale);
    }

    public int getDigits() {
        return digits;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public int getNormalTextSize() {
        return normalTextSize;
    }

    public Double getPrice() {
        return price;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Draws from the measured right edge leftward. The large part's baseline sits at the large
     * font's ascent, so its top touches the view top, and texts[0] reuses that same baseline
     * because textY ends at minus the large ascent. The small part uses its own ascent, so it is
     * top-aligned rather than sharing the baseline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (price == null)
            return;

        int textsCount = PriceFormatter.split(price, digits, texts);
        float scale = measureTextWidth(textsCount, texts);

        // The part count must come from split before texts is read, since the array is reused
        // between calls and may hold parts of an earlier price.
        int right = getMeasuredWidth();
        float textX = right;
        float textY = 0;

        if (texts[0] == null)
            return;

        paint.setColor(textColor);
        Typeface font = FontCache.get(3, getContext());
        paint.setTypeface(font);

        paint.setTextSize(scaleSize(largeTextSize, scale));
        textY -= paint.ascent();
        textY += paint.descent();
        if (textsCount > 2) {
            paint.setTextSize(scaleSize(smallTextSize, scale));
            textX -= paint.measureText(texts[2]);
            canvas.drawText(texts[2], textX, 0 - paint.ascent(), paint);
        }
        if (textsCount > 1) {
            paint.setTextSize(scaleSize(largeTextSize, scale));
            textX -= paint.measureText(texts[1]);
            canvas.drawText(texts[1], textX, textY - paint.descent(), paint);
        }
        textY -= paint.descent();
        if (textsCount > 0) {
            paint.setTextSize(scaleSize(normalTextSize, scale));
            textX -= paint.measureText(texts[0]);
            canvas.drawText(texts[0], textX, textY, paint);
        }
    }

    /**
     * With no price, the view reserves a fixed 16 by 16 pixels. Otherwise the height is one line
     * of the scaled large font, and the width is the sum of the three scaled parts, using the same
     * scale as onDraw so the right-aligned text fits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (price == null) {
            setMeasuredDimension(16, 16);
            return;
        }

        int maxHeight;
        int maxWidth = 0;
        int textsCount = PriceFormatter.split(price, digits, texts);
        float scale = measureTextWidth(textsCount, texts);

        paint.setTextSize(scaleSize(largeTextSize, scale));
        Typeface font = FontCache.get(3, getContext());
        paint.setTypeface(font);
        maxHeight = Math.round(-paint.ascent() + paint.descent());
        if (textsCount > 2) {
            paint.setTextSize(scaleSize(smallTextSize, scale));
            maxWidth += paint.measureText(texts[2]);
        }
        if (textsCount > 1) {
            paint.setTextSize(scaleSize(largeTextSize, scale));
            maxWidth += paint.measureText(texts[1]);
        }
        if (textsCount > 0) {
            paint.setTextSize(scaleSize(normalTextSize, scale));
            maxWidth += paint.measureText(texts[0]);
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }

    /**
     * Setters that affect text size or content call requestLayout as well as invalidate, because
     * onMeasure derives the view's size from them.
     */
    public void setDigits(int digits) {
        this.digits = digits;
        invalidate();
        requestLayout();
    }

    public void setLargeTextSize(int largeTextSize) {
        this.largeTextSize = largeTextSize;
        invalidate();
        requestLayout();
    }

    public void setNormalTextSize(int normalTextSize) {
        this.normalTextSize = normalTextSize;
        invalidate();
        requestLayout();
    }

    public void setPrice(Double price) {
        this.price = price;
        invalidate();
        requestLayout();
    }

    public void setSmallTextSize(int smallTextSize) {
        this.smallTextSize = smallTextSize;
        invalidate();
        requestLayout();
    }

    /**
     * Color does not change the measured size, so a redraw alone is enough.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }
}
