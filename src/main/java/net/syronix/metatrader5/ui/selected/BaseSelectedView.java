/*
 * Provides a base view for market-watch rows that paints a small corner triangle colored by the
 * trade result of the symbol bound through setTag. Sizes, the paint and the triangle path are
 * static and shared by every instance, and each constructor recomputes them from its context's
 * resources. setTag calls updateColor, which asks the Terminal for profit and tradability and
 * redraws only on change; onDraw paints the triangle whenever a non-zero color is set.
 */
package net.syronix.metatrader5.ui.selected;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SelectedInfo;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;
import unnamed.FontCache;

public abstract class BaseSelectedView extends View {
    /**
     * These statics are shared across all instances and subclasses, so whichever view was
     * constructed last sets their values, and drawing code must set paint state before each use.
     */
    protected static final String emDash = new String(Character.toChars(0x2014));
    protected static float scaledDensity = 0.0f;
    protected static final Paint paint = new Paint();
    protected static final TextPaint textPaint = new TextPaint(paint);
    protected static Path trianglePath = new Path();
    protected static float smallMargin = 0.0f;
    protected static float triangleSize = 0.0f;
    protected static float maxWidth = 0.0f;
    protected static float largeTextSize = 0.0f;
    protected static float normalTextSize = 0.0f;
    protected static float smallTextSize = 0.0f;

    static {
        paint.setAntiAlias(true);
    }

    protected int normalColor = Color.WHITE;
    protected int upColor = Color.WHITE;
    protected int downColor = Color.WHITE;
    protected int defaultColor = Color.WHITE;
    protected int textColor = Color.WHITE;
    protected boolean tradable = true;
    protected SelectedInfo info = new SelectedInfo();
    private int color = 0;

    public BaseSelectedView(Context context) {
        super(context);
        setupUI(context);
    }

    public BaseSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public BaseSelectedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    /**
     * Builds a right triangle with legs of size pixels anchored at the view's top-left corner, so
     * it fills that corner.
     */
    private Path createTrianglePath(int size) {
        Path trianglePath = new Path();
        trianglePath.setFillType(Path.FillType.EVEN_ODD);
        trianglePath.moveTo(0, 0);
        trianglePath.lineTo(size, 0);
        trianglePath.lineTo(0, size);
        trianglePath.lineTo(0, 0);
        trianglePath.close();

        return trianglePath;
    }

    private void setupUI(Context context) {
        Resources resources = context.getResources();
        if (resources == null)
            return;
        normalColor = resources.getColor(R.color.market_watch_normal);
        upColor = resources.getColor(R.color.color_direction_up);
        downColor = resources.getColor(R.color.color_direction_down);
        textColor = resources.getColor(R.color.market_watch_text);
        defaultColor = normalColor;
        triangleSize = DeviceUtils.dpToPx(16);
        smallMargin = DeviceUtils.dpToPx(8);
        maxWidth = DeviceUtils.dpToPx(110);
        paint.setAntiAlias(true);
        Typeface font = FontCache.get(2, getContext());
        paint.setTypeface(font);
        trianglePath = createTrianglePath((int) DeviceUtils.dpToPx(16));

        // Text sizes scale with the user font setting; for example, a scaledDensity of 2 gives 52,
        // 36 and 26 pixels. If the metrics are missing, every size falls back to 0.
        try {
            scaledDensity = resources.getDisplayMetrics().scaledDensity;
            largeTextSize = (26 * scaledDensity);
            normalTextSize = (18 * scaledDensity);
            smallTextSize = (13 * scaledDensity);
        } catch (NullPointerException npe) {
            scaledDensity = 0;
            largeTextSize = 0;
            normalTextSize = 0;
            smallTextSize = 0;
        }
    }

    /**
     * Picks the triangle color from the Terminal's profit info for the tagged record. For example,
     * profit 12.5 with one position gives upColor, a loss gives downColor, and exactly 0 with any
     * position or pending order gives normalColor. No orders, or info that is not actual, gives 0,
     * which means no triangle. Without a Terminal, the info from the previous call is reused and
     * the record counts as tradable.
     */
    public void updateColor() {
        SelectedRecord record = (SelectedRecord) getTag();
        if (record == null)
            return;
        final Terminal terminal = Terminal.peekInstance();
        int newColor = color;
        boolean newTradable = true;
        if (terminal != null) {
            terminal.tradeGetProfit(info, record.symbol);
            newTradable = terminal.selectedIsTradable(record.symbol);
        }

        if (info.actual) {
            if (info.positions > 0 || info.pending > 0) {
                if (info.profit > 0.0)
                    newColor = upColor;
                else if (info.profit < 0.0)
                    newColor = downColor;
                else if (info.positions > 0 || info.pending > 0)
                    newColor = normalColor;
            } else {
                newColor = 0;
            }
        } else {
            newColor = 0;
        }
        // Invalidates only when the color or tradability actually changed, so repeated price ticks
        // with the same result cost no redraw.
        if (color != newColor || tradable != newTradable) {
            color = newColor;
            tradable = newTradable;
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (color != 0) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);
            canvas.drawPath(trianglePath, paint);
        }

        // Restores the shared paint to the default color so subclasses drawing after super.onDraw
        // do not inherit the triangle color.
        paint.setColor(defaultColor);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        updateColor();
    }
}
