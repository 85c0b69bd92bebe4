/*
 * A view group that arranges its children in square cells over a fixed number of columns, with the
 * count taken from the AttachmentsGrid styleable attribute and 1 by default. onMeasure sizes every
 * child to one cell and sets its own height to the row count times the cell size. onLayout then
 * places the children row by row in index order. PADDING separates cells horizontally and from the
 * left edge, while rows are stacked with no gap.
 */
package net.syronix.metatrader5.ui.mail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;

public class AttachmentsGrid extends ViewGroup {
    /**
     * Eight dp converted to pixels once, when the class loads.
     */
    static final int PADDING = (int) DeviceUtils.dpToPx(8);

    private int columns = 1;

    /**
     * Without attributes the column count stays at 1.
     */
    private void readColumns(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AttachmentsGrid);

        // Index 0 of the styleable array; if the attribute is absent the current count is kept.
        columns = ta.getInteger(0, columns);
        ta.recycle();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childSize = (getMeasuredWidth() - PADDING) / columns - PADDING;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }
            // Slots are the measured cell size with PADDING between them. For width 1000 and 2
            // columns, lefts are 8 and 504 and rows step down 488.
            int left   = PADDING + (i % columns) * (childSize + PADDING);
            int top    = (i / columns) * childSize;
            int right  = left + childSize;
            int bottom = top + childSize;

            view.layout(left, top, right, bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first call resolves this view's own width from the parent's spec, so
        // getMeasuredWidth is valid below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width  = getMeasuredWidth();
        // For width 1000 and 3 columns, (1000 - 8) / 3 = 330 in integer division, minus 8 gives
        // 322.
        int cellSize = (width - PADDING) / columns - PADDING;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != null) {
                // EXACTLY in both directions makes each child a square of exactly one cell.
                view.measure(MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY));
            }
        }

        // With 5 children and 2 columns this gives 3 rows.
        int rows = (getChildCount() + columns - 1) / columns;

        int widthSpec  = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(rows * cellSize, MeasureSpec.EXACTLY);

        // The second call records the final size, whose height is whole rows of cells with no
        // padding added.
        super.onMeasure(widthSpec, heightSpec);
    }

    public AttachmentsGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readColumns(context, attrs);
    }

    public AttachmentsGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
