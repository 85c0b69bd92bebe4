/*
 * Splits the width inside the padding among the visible columns in proportion to their weights.
 * Drawing and touch handling both recompute these edges from the config every time, so a config
 * change takes effect on the next draw or touch. A touch down asks the listener about the cell
 * under it and keeps that cell pressed only if the listener claims it; lifting inside the same
 * cell then reports a header click. The sort column gets an arrow appended to its text, and the
 * height is fixed at 32 dp whatever the parent offers.
 */
package net.syronix.metatrader5.ui.trade.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import unnamed.DeviceUtils;

/**
 * One row of the wide layout's trade table: its config gives the columns (weight, gravity,
 * padding, visibility) and each cell's text and colour, drawn in one line. A touch tells the
 * click listener which cell it hit; a row without a tag (the header) then takes the click itself
 * as a header click, other rows leave it to their list.
 */
public class TradeTableRowView extends View {
    /**
     * The columns and cells of a row. Padding is in dp: geo[0] left, geo[1] right. The configs of
     * the history's tables name the same slots otherwise (column type or alignment for the
     * gravity, header text or column title for the text, row color for the indicator ...): each
     * name leads to the next, so a config overrides whichever it uses. getColumnIndices (or
     * getColumnOrder) maps a column to the sort mode it stands for.
     */
    public static abstract class TradeRowConfig {
        /**
         * Only the column count must be implemented. The defaults give equal weights, left
         * alignment, no padding, visible columns, empty text, dark grey text and no indicator.
         */
        public abstract int getColumnCount();

        public float getColumnWeight(int col) {
            return 1;
        }

        /**
         * The chain ends at LEFT unless a subclass overrides one of the three methods. Overriding
         * a later method in the chain still feeds getCellGravity.
         */
        public int getCellGravity(int col) {
            return getColumnType(col);
        }

        public int getColumnType(int col) {
            return getColumnAlignment(col);
        }

        public int getColumnAlignment(int col) {
            return Gravity.LEFT;
        }

        public void getColumnPadding(int col, int[] geo) {
            fillColumnPadding(col, geo);
        }

        public void fillColumnPadding(int col, int[] geo) {
            measureColumn(col, geo);
        }

        /**
         * The default writes nothing, and the caller does not clear geo between columns. Values
         * written for one column therefore stay for the following columns until overwritten.
         */
        public void measureColumn(int col, int[] geo) {
        }

        public boolean isColumnVisible(int col) {
            return true;
        }

        public String getCellText(int col) {
            return getHeaderText(col);
        }

        public String getHeaderText(int col) {
            return getColumnTitle(col);
        }

        public String getColumnTitle(int col) {
            return "";
        }

        public int getCellColor(int col) {
            return Color.DKGRAY;
        }

        /**
         * The strip at the row's left edge; 0 draws none.
         */
        public int getIndicatorColor() {
            return getRowColor();
        }

        public int getRowColor() {
            return 0;
        }

        public int[] getColumnIndices() {
            return getColumnOrder();
        }

        public int[] getColumnOrder() {
            return null;
        }
    }

    public interface OnCellClickListener {
        /**
         * cell is the column's index, x the middle of its cell in pixels. True when the click is
         * the row's own (a header).
         */
        boolean onCellClick(View view, int cell, int x, int metaState);

        boolean onHeaderClick(View view, int col);
    }

    private static final String ARROW_UP = "\u25B2";
    private static final String ARROW_DOWN = "\u25BC";

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One array serves every column on every draw. Its two slots hold dp values that are converted
     * to pixels at draw time.
     */
    private final int[] geo = new int[2];
    private TradeRowConfig config;
    private OnCellClickListener cellListener;
    /**
     * -1 means no column shows the sort arrow.
     */
    private int sortColumn = -1;
    private boolean sortDescending;
    /**
     * The cell the listener claimed on touch down, or -1 when no gesture is being tracked.
     */
    private int pressedCell = -1;

    public TradeTableRowView(Context context) {
        super(context);
        paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(TradeRowConfig config) {
        this.config = config;
        invalidate();
    }

    public void setOnClickListener(OnCellClickListener listener) {
        this.cellListener = listener;
    }

    public void setSortIndicator(int col, boolean descending) {
        sortColumn = col;
        sortDescending = descending;
        invalidate();
    }

    /**
     * Left and right edges of each column in pixels; hidden columns are 0 wide.
     */
    private float[] columnEdges() {
        final int count = config.getColumnCount();
        float total = 0;
        for (int col = 0; col < count; col++)
            if (config.isColumnVisible(col))
                total += config.getColumnWeight(col);
        // There are count + 1 edges, and column col spans edges[col] to edges[col + 1]. For
        // example, a 320 px view with 10 px padding on each side and weights 1, 2 plus a hidden
        // third column gives edges 10, 110, 310, 310.
        final float[] edges = new float[count + 1];
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        edges[0] = getPaddingLeft();
        for (int col = 0; col < count; col++) {
            // When no column is visible, total is 0 and every column gets zero width instead of a
            // division by zero.
            final float part = config.isColumnVisible(col) && total > 0 ? config.getColumnWeight(col) / total : 0;
            edges[col + 1] = edges[col] + part * width;
        }
        return edges;
    }

    private int cellAt(float x) {
        final float[] edges = columnEdges();
        for (int col = 0; col < edges.length - 1; col++)
            if (x >= edges[col] && x < edges[col + 1])
                return col;
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a config or a listener, the row handles touches as a plain view.
        if (config == null || cellListener == null)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int cell = cellAt(event.getX());
                // A touch in the padding matches no cell, and the gesture is declined.
                if (cell < 0)
                    return false;
                final float[] edges = columnEdges();
                final int middle = (int) ((edges[cell] + edges[cell + 1]) / 2);
                // When the listener does not claim the cell, false is returned and the event
                // passes on to the parent.
                pressedCell = cellListener.onCellClick(this, cell, middle, event.getMetaState()) ? cell : -1;
                return pressedCell >= 0;
            }
            case MotionEvent.ACTION_UP:
                // The header click fires only if the finger lifts inside the cell it went down in.
                // Sliding to another cell drops the click silently.
                if (pressedCell >= 0 && cellAt(event.getX()) == pressedCell)
                    cellListener.onHeaderClick(this, pressedCell);
                pressedCell = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedCell = -1;
                return true;
        }
        // Other events, such as moves, are consumed only while a press is being tracked.
        return pressedCell >= 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) DeviceUtils.dpToPx(32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null)
            return;
        final int indicator = config.getIndicatorColor();
        if (indicator != 0) {
            paint.setColor(indicator);
            canvas.drawRect(0, 0, DeviceUtils.dpToPx(4), getHeight(), paint);
        }
        final float[] edges = columnEdges();
        // Centres the text vertically; since ascent is negative, a 32 px row with ascent -12 and
        // descent 3 puts the baseline at 20.5 px.
        final float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int col = 0; col < config.getColumnCount(); col++) {
            if (!config.isColumnVisible(col))
                continue;
            config.getColumnPadding(col, geo);
            final float left = edges[col] + DeviceUtils.dpToPx(geo[0]);
            final float right = edges[col + 1] - DeviceUtils.dpToPx(geo[1]);
            String text = config.getCellText(col);
            if (text == null)
                text = "";
            if (col == sortColumn)
                text = text + (sortDescending ? ARROW_DOWN : ARROW_UP);
            // Math.max keeps the available width from going negative when the padding is wider
            // than the column.
            final CharSequence shown = TextUtils.ellipsize(text, paint, Math.max(0, right - left), TextUtils.TruncateAt.END);
            final float width = paint.measureText(shown, 0, shown.length());
            paint.setColor(config.getCellColor(col));
            // Only an explicit RIGHT horizontal gravity aligns to the right. CENTER and every
            // other gravity draw from the left edge.
            final boolean alignRight = (config.getCellGravity(col) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            canvas.drawText(shown, 0, shown.length(), alignRight ? right - width : left, baseline, paint);
        }
    }
}
