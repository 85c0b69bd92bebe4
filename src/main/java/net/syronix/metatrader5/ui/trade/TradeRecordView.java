/*
 * Draws a trade list row on a canvas and animates it between a collapsed height of one row and an
 * expanded height that adds two-column info lines. Subclasses implement bindRecord and
 * getInfoLinesCount and draw their record in onDraw through the shared helpers. setTag calls
 * bindRecord for a new record and clears the cached info area, which onMeasure then rebuilds. All
 * instances share static dimensions and one TextPaint, so each helper sets its own paint state.
 * drawHeader must run before drawLeftText and drawRightText because it sets baselineY.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import net.syronix.metatrader5np.R;

import unnamed.FontCache;
import unnamed.PeriodFormatter;

/**
 * Base view for expandable trade record list items.
 */

public abstract class TradeRecordView extends View {
    /**
     * These dimensions are static and rewritten by loadResources in every constructor, so all rows
     * share the values loaded last.
     */
    protected static float density;
    protected static float margin;
    protected static float smallGap;
    protected static float gap;
    protected static float lineSpacing;
    protected final static String emDash = new String(Character.toChars(0x2014));
    protected final static String arrow = new String(Character.toChars(0x2192));
    /**
     * Stays -1 until the first instance loads its resources.
     */
    protected static float rowHeight = -1;
    /**
     * A single paint is shared by every row; each draw helper sets color, typeface and size before
     * it draws.
     */
    protected final static TextPaint paint = new TextPaint();

    // Locally saved colors
    protected int blueColor;
    protected int redColor;
    protected int redAlt;
    protected int indicatorRed;
    protected int indicatorGreen;
    protected int indicatorYellow;
    protected int textColor;
    protected int grayColor;
    protected int selectedColor;
    protected int dividerColor;

    // Other settings
    protected ColorStateList itemBackground;
    /**
     * Set by drawHeader; drawLeftText and drawRightText draw on this baseline.
     */
    protected float baselineY;
    /**
     * Cached size of the expanded info area. onMeasure builds it and setTag clears it; setHeight
     * and updateLayoutHeight need it to be built.
     */
    private RectF infoRect = null;
    protected boolean expanded = false;
    protected boolean dividerVisible = true;
    /**
     * When true, the animator copies this view's height into the parent's layout params.
     */
    protected boolean autoResize = true;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * view.
     */
    private final Handler handler = new Handler();

    public TradeRecordView(Context context) {
        super(context);
        loadResources();
    }

    /**
     * Digits 0 to 4 give 10 and digits of 5 or more give 100; for example, 3 digits give 10 and 7
     * digits give 100.
     */
    public static int pipSize(int digits) {
        final int[] pipSize = {10, 10, 10, 10, 10, 100};
        if  (digits > 5)
            return pipSize[5];
        else
            return pipSize[digits];
    }

    private void loadResources() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Uses scaledDensity, so sizes also follow the font scale. With a factor of 2, rowHeight
        // is 96 px and margin is 28 px.
        density = dm.scaledDensity;
        rowHeight = 48 * density;
        margin = 14 * density;
        smallGap = 6 * density;
        gap = 10 * density;
        lineSpacing = 5 * density;

        itemBackground = resources.getColorStateList(R.color.list_item_background);
        blueColor = resources.getColor(R.color.trade_blue);
        redColor = resources.getColor(R.color.trade_red);
        redAlt = resources.getColor(R.color.trade_red);
        indicatorRed = resources.getColor(R.color.indicator_red);
        indicatorGreen = resources.getColor(R.color.indicator_green);
        indicatorYellow = resources.getColor(R.color.indicator_yellow);
        textColor = resources.getColor(R.color.messages_text_color);
        grayColor = resources.getColor(R.color.trade_gray);
        selectedColor = resources.getColor(R.color.trade_record_selected);
        dividerColor = resources.getColor(R.color.color_list_divider);

        paint.setAntiAlias(true);
    }

    /**
     * Draws at baselineX plus margin on the header baseline and returns the text width, without
     * the margin.
     */
    protected float drawLeftText(String text, float baselineX, int color, Canvas canvas) {
        if (text == null || canvas == null)
            return 0;

        paint.setColor(color);
        paint.setTypeface(FontCache.getTypeface(2, getContext()));
        paint.setTextSize(16 * density);
        canvas.drawText(text, baselineX + margin, baselineY, paint);

        return paint.measureText(text);
    }

    /*
        Draw relatively small text, ellipsized from the end
     */
    protected void drawEllipsizedText(String text, Canvas canvas) {
        if (text == null || canvas == null)
            return;

        paint.setColor(grayColor);
        paint.setTypeface(FontCache.getTypeface(2, getContext()));
        paint.setTextSize(13 * density);
        // Text is limited to 70% of the measured width and drawn on the second line, gap above the
        // bottom of the row.
        CharSequence output = TextUtils.ellipsize(text, paint, getMeasuredWidth() * 0.7F, TextUtils.TruncateAt.END);
        canvas.drawText(output, 0, output.length(), margin, rowHeight - gap, paint);
    }

    /**
     * Invalidates so that onDraw repaints colors that depend on drawable state, such as the
     * position row's background.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /*
        Draw generic gray text
     */
    protected void drawRightText(String text, Canvas canvas) {
        if (text == null || canvas == null)
            return;

        paint.setColor(grayColor);
        paint.setTypeface(FontCache.getTypeface(2, getContext()));
        paint.setTextSize(13 * density);
        float action = paint.measureText(text);
        // The text is right-aligned, ending one margin from the right edge.
        canvas.drawText(text, getMeasuredWidth() - (margin + action), baselineY, paint);
    }

    /*
        Draw two-column Info
     */
    protected void drawInfoLines(InfoLine[] infoStrings, Canvas canvas) {
        // Nothing is drawn while collapsed. Because ascent is negative, the first baseline lies
        // one ascent below the row, and each later line moves down by lineSpacing plus the text
        // height.
        if (infoStrings == null || canvas == null || !expanded)
            return;
        paint.setTypeface(FontCache.getTypeface(2, getContext()));
        paint.setColor(grayColor);
        paint.setTextSize(13 * density);
        float baseline = rowHeight - paint.ascent();
        for (InfoLine infoLine : infoStrings) {
            if (infoLine == null)
                continue;
            if (infoLine.getLabel() != null) {
                String line = infoLine.getLabel();
                // The label can use the full width minus both margins before it is ellipsized.
                CharSequence output = TextUtils.ellipsize(line, paint, getMeasuredWidth() - margin * 2, TextUtils.TruncateAt.END);
                canvas.drawText(output, 0, output.length(), margin, baseline, paint);
            }

            if (infoLine.getValue() != null) {
                float length = paint.measureText(infoLine.getValue());
                // The value ends half a margin left of center and the extra label starts half a
                // margin right of it. With width 400 and margin 28, the value ends at 186 and the
                // extra label starts at 214.
                float x = getMeasuredWidth() / 2 - length - margin / 2;
                canvas.drawText(infoLine.getValue(), x, baseline, paint);
            }


            if (infoLine.getExtraLabel() != null) {
                float x = getMeasuredWidth() / 2 + margin /2;
                canvas.drawText(infoLine.getExtraLabel(), x, baseline, paint);
            }

            if (infoLine.getExtraValue() != null) {
                // The extra value ends one margin from the right edge.
                float x = getMeasuredWidth() - paint.measureText(infoLine.getExtraValue()) - margin;
                canvas.drawText(infoLine.getExtraValue(), x, baseline, paint);
            }
            baseline += lineSpacing + paint.descent() - paint.ascent();
        }
    }

    /**
     * Drawn on the second line, with its baseline gap above the bottom of the row.
     */
    protected void drawSummary(String text, Canvas canvas) {
        if (text == null || canvas == null)
            return;
        paint.setColor(grayColor);
        paint.setTypeface(FontCache.getTypeface(3, getContext()));
        paint.setTextSize(16 * density);
        canvas.drawText(text, margin, rowHeight - gap, paint);
    }

    protected void drawUpperRightText(String text, int color, Canvas canvas) {
        if (text == null || canvas == null)
            return;
        // Converted to upper case before measuring, so the measured width matches the drawn text.
        String upper = text.toUpperCase();

        paint.setColor(color);
        paint.setTypeface(FontCache.getTypeface(3, getContext()));
        paint.setTextSize(13 * density);
        float position = paint.measureText(upper);
        canvas.drawText(upper, getMeasuredWidth() - (position + margin), rowHeight - gap, paint);
    }

    /**
     * Centers the text vertically in the row: top = (rowHeight - text height) / 2, with the
     * baseline one ascent below that. With rowHeight 96 and text height 40 the top is 28. Callers
     * must pass a non-null value.
     */
    protected void drawValue(String value, int color, Canvas canvas) {
        paint.setColor(color);
        paint.setTextSize(18 * density);
        paint.setTypeface(FontCache.getTypeface(3, getContext()));
        float profitLength = paint.measureText(value);
        canvas.drawText(value, getMeasuredWidth() - profitLength - margin,
                (rowHeight - (paint.descent()-paint.ascent())) / 2 - paint.ascent(), paint);
    }

    /**
     * Sets baselineY for the first line at smallGap below the top plus the ascent height, then
     * draws the string with its first character capitalized. Returns the measured width, which
     * callers use as the x offset for the left text.
     */
    protected float drawHeader(String string, Canvas canvas) {
        if (string == null || canvas == null)
            return 0;

        // Symbol (first line)
        paint.setColor(textColor);
        paint.setTypeface(FontCache.getTypeface(3, getContext()));
        paint.setTextSize(16 * density);
        baselineY = smallGap - paint.ascent();
        canvas.drawText(string.substring(0, 1).toUpperCase() + string.substring(1), margin, baselineY, paint);

        return paint.measureText(string);
    }

    protected abstract void bindRecord(Object tag);


    /**
     * Appends ", " and the comment only when the comment is non-empty, so the result always starts
     * with the formatted date.
     */
    protected String buildDateComment(long date, String comment) {
        StringBuilder sb = new StringBuilder();
        sb.append(PeriodFormatter.formatDate(date));
        if (comment != null && !TextUtils.isEmpty(comment))
            sb.append(", ").append(comment);
        return sb.toString();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Applies the final height at once: rowHeight when collapsed, or info area plus rowHeight plus
     * margin when expanded. Creates match-parent params when none are set.
     */
    public void updateLayoutHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = expanded ? (int) (infoRect.height() + rowHeight + margin) : (int) rowHeight;
        setLayoutParams(params);

    }

    /**
     * onMeasure reads this to size the info area.
     */
    protected abstract int getInfoLinesCount();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Calculate position of the additional lines
        if (infoRect == null) {
            // The area is computed once per record. With 4 lines, lineSpacing 10, ascent -24 and
            // descent 6, the height is 34 + 40*2 + 10 = 124, and the rect is 134 high.
            paint.setTextSize(13 * density);
            paint.setTypeface(FontCache.getTypeface(0, getContext()));
            float infoHeight = lineSpacing - paint.ascent() + //First line
                    (lineSpacing + paint.descent() - paint.ascent())*(getInfoLinesCount()-2) //Middle lines
                    + lineSpacing; // Last line
            if (infoRect == null)
                infoRect = new RectF(margin, rowHeight, getMeasuredWidth() - margin, rowHeight+infoHeight+lineSpacing);
        }
        // Applies when the measured height is below one row.
        if (getMeasuredHeight() < rowHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)rowHeight, MeasureSpec.EXACTLY);
            setMeasuredDimension(getMeasuredWidth(), heightMeasureSpec);
        }
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
        invalidate();
    }

    public void toggleExpanded() {
        // The flag is flipped first so the animator knows which way to move; the animator then
        // starts after 25 ms.
        expanded = !expanded;
        final int delay = 25;
        handler.postDelayed(animator, delay);
    }

    /**
     * Changes only the flag; nothing is animated or laid out until setHeight or updateLayoutHeight
     * is called.
     */
    public void setExpanded(boolean newExpanded) {
        expanded = newExpanded;
    }

    public void setHeight(boolean exp) {
        // Uses the same heights as updateLayoutHeight, but expects layout params to be set
        // already.
        int max = (int)(rowHeight + infoRect.height() + margin);
        int min = (int)(rowHeight);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = exp ? max : min;
        setLayoutParams(params);
    }

    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            // Each step moves the height by 50 density units every 50 ms and clamps at the target,
            // which ends the loop. With a factor of 2, rowHeight 96 and a target of 258, expanding
            // goes to 196, then 258, then stops.
            float diff = 50 * density;
            int inerpolation = 50;
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null)
                return;
            boolean finished = false;
            if (expanded) {
                // When the height already equals two rows, this step ends without posting again.
                if (params.height == rowHeight * 2)
                    return;
                params.height += diff;
                if (infoRect != null && params.height > infoRect.height() + rowHeight + margin) {
                    params.height = (int)(infoRect.height() + rowHeight + margin);
                    finished = true;
                }
            } else {
                if (params.height == rowHeight)
                    return;
                params.height -= diff;
                // Collapsing clamps at one row: 158 minus 100 becomes 96, and the loop stops.
                if (params.height < rowHeight) {
                    params.height = (int)rowHeight;
                    finished = true;
                }
            }
            setLayoutParams(params);
            if (autoResize) {
                // Keep the parent container's height in step with this view
                ViewParent container = getParent();
                if (container instanceof ViewGroup) {
                    ViewGroup containerView = (ViewGroup) container;
                    ViewGroup.LayoutParams cParams = containerView.getLayoutParams();
                    if (cParams != null) {
                        cParams.height = params.height;
                        containerView.setLayoutParams(cParams);
                    }
                }
            }

            // Posts itself again until a clamp sets finished; the early returns above also end the
            // loop.
            if (!finished)
                handler.postDelayed(this, inerpolation);
        }
    };

    @Override
    public void setTag(Object tag) {
        // Rebinds only when the tag is a different, non-null object; setting the same record again
        // keeps the current layout.
        boolean update = getTag() != tag && tag != null;
        super.setTag(tag);
        if (update) {
            // A collapsed row and its parent are reset to one row's height, so the new record
            // starts at that height.
            if (!expanded) {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params != null) {
                    params.height = (int) rowHeight;
                    setLayoutParams(params);
                }
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup containerView = (ViewGroup) parent;
                    ViewGroup.LayoutParams cParams = containerView.getLayoutParams();
                    if (cParams != null) {
                        cParams.height = (int) rowHeight;
                        containerView.setLayoutParams(cParams);
                    }
                }
            }
            // Makes onMeasure recompute the info area for the new record's number of lines.
            infoRect = null;
            bindRecord(tag);
        }
    }

    public TradeRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    public TradeRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResources();
    }

    /**
     * Holds one info row: the left pair is drawn as label and value in the left half, and the
     * right pair as extra label and extra value in the right half.
     */
    public static class InfoLine {
        private class LinePair {
            final String label;
            final String value;

            public LinePair(String label, String value) {
                this.label = label;
                this.value = value;
            }
        }
        private LinePair left; // Left is mandatory
        private LinePair right; // Right may be null

        public String getLabel() {
            return left == null ? null : left.label;
        }

        public String getValue() {
            return left == null ? null : left.value;
        }

        public String getExtraLabel() {
            return right == null ? null : right.label;
        }

        public String getExtraValue() {
            return right == null ? null : right.value;
        }

        public void setLeft(String label, String value){
            left = new LinePair(label, value);
        }

        public void setRight(String label, String value){
            right = new LinePair(label, value);
        }
    }
}
