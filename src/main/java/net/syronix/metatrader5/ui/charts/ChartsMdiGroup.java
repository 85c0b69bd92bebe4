/*
 * Arranges one ChartView per chart handle from the terminal, drawing a soft glow frame around each
 * visible chart and a coloured one around the selected chart. reloadCharts rebuilds the children
 * from historyChartsList. Add, remove and move go through TerminalHistory and then rebuild or
 * append children, while maximizeChart only toggles child visibility. Layout mode 0 stacks charts
 * in equal rows and mode 1 places them in equal columns; getActualMode swaps these by orientation
 * and tablet. Mode 2 splits the area recursively. Events from Publisher channels 1023 and 1024 are
 * handled only between subscribeEvents and unsubscribeEvents. The layout mode and the maximized
 * chart id persist in Settings.
 */
package net.syronix.metatrader5.ui.charts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.ChartColorInfo;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.ThemeHelper;
import unnamed.DeviceUtils;
import unnamed.EventListener;

public class ChartsMdiGroup extends ViewGroup {

    /**
     * Static, so every group shares these paints. The constructor resets both sets of shaders, and
     * updateColors resets the selected set.
     */
    private static final CornerPaints selectedPaints = new CornerPaints();
    private static final CornerPaints normalPaints = new CornerPaints();
    /**
     * Start colour of both selected-frame gradients; the gradients fade from it to 0.
     */
    private static int selectedColor = 0xff7bb9ff;

    /**
     * Held weakly so this group does not keep the toolbar alive; readers must handle get()
     * returning null.
     */
    private WeakReference<ChartSurface.ToolbarListener> toolbarListener;
    /**
     * Stored mode, read from and saved to Settings; getActualMode derives the mode actually used
     * from it.
     */
    private int layoutMode = 0;
    private boolean fullscreen = false;
    private final RectF childBounds = new RectF();
    private final RectF cornerBounds = new RectF();

    /**
     * Any event on channel 1023 rebuilds all chart windows from the terminal's list.
     */
    private EventListener layoutListener = new EventListener() {
        /**
         * Main entry
         *
         * @param view Source
         * @param event Event
         * @param param Params
         */
        @Override
        public void onEvent(int view, int event, Object param) {
            reloadCharts();
        }
    };

    private EventListener commandListener = new EventListener() {
        /**
         * Main entry
         *
         * @param view Source
         * @param event Event
         * @param param Params
         */
        @Override
        public void onEvent(int view, int event, Object param) {
            // For channel 1024 the first argument is a chart id: 5 maximizes that chart, 1 removes
            // it, 2 and 3 select or deselect it, 4 redraws the frames, and 6 passes -1 as the
            // chart id to historyChartCursorMode.
            switch (event) {
                case 5:
                    maximizeChart(view);
                    break;
                case 1:
                    removeChart(view);
                    break;
                case 2:
                    setChartSelected(view, true);
                    break;
                case 3:
                    setChartSelected(view, false);
                    break;
                case 4:
                    invalidate();
                    break;
                case 6: {
                    final TerminalHistory history = Terminal.peekInstance();
                    if (history == null) {
                        return;
                    }
                    history.historyChartCursorMode(-1, 0);
                }
            }
        }
    };

    /**
     * Draw rounded frame
     *
     * @param canvas Canvas
     * @param r Rect
     * @param radius Radius
     * @param paints Paints
     */
    private void drawFrame(final Canvas canvas, final RectF r, final float radius,
                           CornerPaints paints) {
        float w, h;

        // A square of side 2 * radius centred on the origin, so after each translate the arc is a
        // quarter pie around that corner's centre.
        cornerBounds.left = -radius;
        cornerBounds.top = -radius;
        cornerBounds.right = +radius;
        cornerBounds.bottom = +radius;

        // Top left
        canvas.save();
        // Each corner moves the origin to its arc centre, draws a quarter pie with the radial
        // fill, and then draws a strip radius thick along one edge. The linear shader runs from y
        // 0 to y -radius, so the strip is strongest on its inner side and fades outward.
        canvas.translate(r.left + radius, r.top + radius);
        canvas.drawArc(cornerBounds, 270f, -90f, true, paints.fillPaint);
        w = r.width();
        canvas.drawRect(0, -radius, w - 2 * radius, 0, paints.strokePaint);
        canvas.restore();

        // Top right
        canvas.save();
        canvas.translate(r.right - radius, r.top + radius);
        canvas.drawArc(cornerBounds, 270f, 90f, true, paints.fillPaint);
        // Rotating by 90, 270 and 180 degrees turns the same strip shape along the right, left and
        // bottom edges. Each strip's length is that edge's length minus both corner radii.
        canvas.rotate(90f);
        h = r.height();
        canvas.drawRect(0, -radius, h - 2 * radius, 0, paints.strokePaint);
        canvas.restore();

        // Bottom left
        canvas.save();
        canvas.translate(r.left + radius, r.bottom - radius);
        canvas.drawArc(cornerBounds, 180f, -90f, true, paints.fillPaint);
        canvas.rotate(270f);
        w = r.height();
        canvas.drawRect(0, -radius, w - 2 * radius, 0, paints.strokePaint);
        canvas.restore();

        // Bottom right
        canvas.save();
        canvas.translate(r.right - radius, r.bottom - radius);
        canvas.drawArc(cornerBounds, 0f, 90f, true, paints.fillPaint);
        canvas.rotate(180f);
        h = r.width();
        canvas.drawRect(0, -radius, h - 2 * radius, 0, paints.strokePaint);
        canvas.restore();
    }

    /**
     * Check whether the screen is in landscape orientation
     *
     * @return True if landscape
     */
    private boolean isLandscape() {
        int orientation;
        try {
            // If reading the configuration throws IllegalStateException, the error is logged and
            // the orientation counts as undefined, so the screen is treated as not landscape.
            orientation = getResources().getConfiguration().orientation;
        } catch (IllegalStateException e) {
            Journal.add("Charts", "get screen orientation failed [" + e.getMessage() + "]");
            orientation = Configuration.ORIENTATION_UNDEFINED;
        }
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Layout recursive
     *
     * @param srcIndex StartIndex
     * @param count End index (exclusive)
     * @param parity Split direction: 0 splits by width, 1 by height
     * @param left Parent left
     * @param right Parent Right
     * @param top Parent top
     * @param bottom Parent Bottom
     * @param measure True for measure, false for layout
     */
    private void layoutTree(int srcIndex, int count, int parity, int left, int right, int top, int bottom,
                            boolean measure) {
        final int dst, midX, midY, margin;

        // Halves the index range and the rectangle at each level, alternating between splitting
        // the width and the height. Example: three children in 900x600 starting by width: child 0
        // gets the left 450 px, and children 1 and 2 split the right half at y 300. Each leaf is
        // inset 4 dp on every side. The range is child indices, so GONE children still receive
        // space.
        if (srcIndex >= count) {
            return;
        }
        // A single child fills its cell less the margin on every side; the measure pass and the
        // layout pass use the same arithmetic, so sizes and positions agree.
        if (srcIndex + 1 == count) {
            margin = (int) DeviceUtils.dpToPx(4f);
            final View v = getChildAt(srcIndex);
            final int w = right - left;
            final int h = bottom - top;
            if (measure) {
                measureChildExactly(v, w - margin * 2, h - margin * 2);
            } else {
                layoutChild(v, left + margin, top + margin, right - margin, bottom - margin);
            }
            return;
        }
        if (parity == 0) {
            // dst rounds down, so with an odd count the second half takes the extra child.
            dst = (srcIndex + count) / 2;
            midX = (left + right) / 2;
            layoutTree(srcIndex, dst, 1, left, midX, top, bottom, measure);
            layoutTree(dst, count, 1, midX, right, top, bottom, measure);
        } else {
            dst = (srcIndex + count) / 2;
            midY = (top + bottom) / 2;
            layoutTree(srcIndex, dst, 0, left, right, top, midY, measure);
            layoutTree(dst, count, 0, left, right, midY, bottom, measure);
        }
    }


    /**
     * Simple wrapper for (Abs)View::layout
     *
     * @param v Child view
     * @param left Left
     * @param top Top
     * @param right Right
     * @param bottom Bottom
     */
    private void layoutChild(final View v, final int left, final int top, int right, int bottom) {
        // Each edge is kept at least 1 px past its opposite edge, so an over-large margin cannot
        // give a child an inverted or empty rectangle; for example, left 100 and right 90 become
        // 100 and 101.
        right = right > left ? right : left + 1;
        bottom = bottom > top ? bottom : top + 1;
        v.layout(left, top, right, bottom);
    }

    /**
     * Return number of visible chart windows;
     *
     * @return Number of visible chat windows
     */
    private int getVisibleCount() {
        int result = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                result++;
            }
        }

        return result;
    }

    /**
     * Measure child view with specified sizes
     *
     * @param v View to be measured
     * @param w Width
     * @param h Height
     */
    private void measureChildExactly(final View v, int w, int h) {
        // Sizes that margins drove to zero or below become 1 px, so the EXACTLY specs are never
        // non-positive.
        h = h <= 0 ? 1 : h;
        w = w <= 0 ? 1 : w;
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * Set chart selected
     *
     * @param chartId Chart ID
     * @param select Select flag
     */
    private void setChartSelected(int chartId, boolean select) {
        ChartView selected = null;
        // The scan runs over all children, so if two share an id the last one wins; an unknown id
        // does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);
            if  (view instanceof ChartView && ((ChartView)view).getChartId() == chartId) {
                selected = (ChartView) view;
            }
        }

        if (selected == null) {
            return;
        }

        selected.setChartSelected(select);
    }

    // Public methods
    public ChartsMdiGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartsMdiGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The mode is read before reloadCharts, so the first layout already uses the saved mode.
        layoutMode = Settings.getInt("Chart.MDI.Layout", layoutMode);
        // backgroundColor must be set before reloadCharts, because reloadCharts calls
        // updateColors, which applies it.
        backgroundColor = context.getResources().getColor(R.color.background_dialog);
        reloadCharts();

        // Unselected frames use colour 0 at both gradient stops, so they draw fully transparent.
        // The radial and linear radii match the 3 dp corner radius used in dispatchDraw.
        CornerPaints p = ChartsMdiGroup.normalPaints;
        p.fillPaint.setShader(new RadialGradient(0, 0, DeviceUtils.dpToPx(3f),
                new int[]{0, 0}, new float[]{0, 1}, Shader.TileMode.CLAMP));
        p.strokePaint.setShader(new LinearGradient(0, 0, 0, -DeviceUtils.dpToPx(3f),
                new int[]{0, 0}, new float[]{0, 1}, Shader.TileMode.CLAMP));

        p = ChartsMdiGroup.selectedPaints;
        p.fillPaint.setShader(new RadialGradient(0, 0, DeviceUtils.dpToPx(3f),
                new int[]{selectedColor, 0}, new float[]{0, 1}, Shader.TileMode.CLAMP));
        p.strokePaint.setShader(new LinearGradient(0, 0, 0, -DeviceUtils.dpToPx(3f),
                new int[]{selectedColor, 0}, new float[]{0, 1}, Shader.TileMode.CLAMP));
    }

    /**
     * Add chart window
     *
     */
    public void addChart() {
        final ChartView chartContainer;

        final TerminalHistory history = Terminal.peekInstance();
        if (history == null) {
            return;
        }

        // Unmaximizes first, so the new chart appears beside every existing one. This happens even
        // if the allocation below fails.
        maximizeChart(-1);
        final ChartSurface.ToolbarListener toolbar =
                toolbarListener == null ? null : toolbarListener.get();
        final int chartId = history.historyAllocChart(ThemeHelper.isDarkTheme(getContext()));
        // A negative id means the terminal could not allocate a chart; no view is added.
        if (chartId < 0) {
            return;
        }
        // The new view is appended without a full reload, so existing children and their state
        // stay in place.
        chartContainer = new ChartView(getContext());
        chartContainer.setChartId(chartId);
        chartContainer.setToolbarListener(toolbar);
        addView(chartContainer);
        updateColors();
        if (toolbar != null)
            toolbar.onChartSelected();
    }

    /**
     * Remove chart
     *
     * @param chartId Chart id
     */
    public void removeChart(int chartId) {
        final TerminalHistory history = Terminal.peekInstance();
        if (history == null) {
            return;
        }

        // After freeing, the children are rebuilt from the terminal's list rather than removed one
        // by one, so child order matches the terminal again.
        history.historyFreeChart(chartId);
        maximizeChart(-1);
        reloadCharts();
        final ChartSurface.ToolbarListener toolbar = toolbarListener == null ? null : toolbarListener.get();
        if (toolbar != null)
            toolbar.onChartSelected();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // Draw selection
            final TerminalHistory history = Terminal.peekInstance();
            // Frames are drawn only when more than one chart is not GONE, and they are drawn
            // before the children so the charts paint over them. The 4 dp expansion equals the
            // child margin, so a frame sits in the gap around its child.
            if (getVisibleCount() > 1) {
                final int nChild = getChildCount();
                final int added = (int) DeviceUtils.dpToPx(4f);
                final int radius = (int) DeviceUtils.dpToPx(3f);
                for (int i = 0; i < nChild; i++) {
                    final View c = getChildAt(i);
                    if (c.getVisibility() != VISIBLE) {
                        continue;
                    }
                    childBounds.left = c.getLeft() - added;
                    childBounds.right = c.getRight() + added;
                    childBounds.top = c.getTop() - added;
                    childBounds.bottom = c.getBottom() + added;
                    // The selected chart is the one whose id equals historySelectedChart; without
                    // a terminal every frame uses the unselected paints.
                    if (c instanceof ChartView && history != null &&
                            history.historySelectedChart() == ((ChartView)c).getChartId()) {
                        drawFrame(canvas, childBounds, radius, selectedPaints);
                    } else {
                        drawFrame(canvas, childBounds, radius, normalPaints);
                    }
                }
            }
            // The whole draw, children included, is inside the try, so an exception is printed
            // instead of crashing the draw pass.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get real layout mode, considering default mode and real orientation
     *
     * @return Layout mode
     */
    public int getActualMode() {
        // On a tablet the orientation test is inverted, so a tablet in portrait counts as
        // landscape. Modes 0 and 1 are swapped when the screen counts as landscape: a phone in
        // landscape with stored mode 0 uses columns (1). Mode 2 with at most two visible charts
        // falls back to 0 in landscape and to 1 otherwise.
        final boolean isLandscape = isLandscape() ^ DeviceUtils.isTablet();
        int mode = layoutMode;
        int visibleCount = getVisibleCount();
        if (mode == 0) {
            mode = isLandscape ? 1 : 0;
        } else if (mode == 1) {
            mode = isLandscape ? 0 : 1;
        } else if (mode == 2) {
            if (visibleCount <= 2) {
                mode = isLandscape ? 0 : 1;
            }

        }
        return mode;
    }

    /**
     * Maximize chart to predominantly display chart
     *
     * @param chartId Chart ID
     */
    public void maximizeChart(int chartId) {
        final TerminalHistory history = Terminal.peekInstance();
        if (history == null) {
            return;
        }
        // -1 restores every child and tells the terminal that no chart is maximized.
        if (chartId == -1) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.setVisibility(VISIBLE);
            }
            history.historyMaximizeChart(-1);
        } else {
            // Every child is hidden and then only the matching chart is shown again; an id with no
            // matching child hides them all.
            for (int i = 0; i < getChildCount(); i++) {
                final View view = getChildAt(i);
                view.setVisibility(GONE);
                if (view instanceof ChartView && ((ChartView)view).getChartId() == chartId) {
                    view.setVisibility(VISIBLE);
                }
            }
        }
        // Saved even for -1, so reloadCharts can hide the same charts after a rebuild; nothing is
        // saved when there is no terminal.
        Settings.setInt("Chart.MDI.Maximized", chartId);
        invalidate();
        requestLayout();
    }

    /**
     * Subscribe to events
     *
     */
    public void subscribeEvents() {
        // Must be paired with unsubscribeEvents; the group is rebuilt here if it has no children.
        Publisher.subscribe(1023, layoutListener);
        Publisher.subscribe(1024, commandListener);
        if (getChildCount() == 0) {
            reloadCharts();
        }
    }

    /**
     * Unsubscribe from events
     *
     */
    public void unsubscribeEvents() {
        Publisher.unsubscribe(1023, layoutListener);
        Publisher.unsubscribe(1024, commandListener);

        final TerminalHistory history = Terminal.peekInstance();
        if (history == null) {
            return;
        }

        // Reset cursor mode
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ChartView) {
                history.historyChartCursorMode(((ChartView)view).getChartId(), 0);
            }
        }
    }

    /**
     * Recreate chart windows from the terminal chart list
     *
     */
    public void reloadCharts() {
        if (isInEditMode()) {
            return;
        }
        // Children are removed before any checks, so without a terminal or chart list the group
        // ends up empty.
        removeAllViews();
        final Context context = getContext();
        final Terminal terminal = Terminal.peekInstance();
        final ChartSurface.ToolbarListener toolbar =
                toolbarListener == null ? null : toolbarListener.get();
        if (terminal == null || context == null) {
            return;
        }

        final int[] handles = terminal.historyChartsList();
        if (handles == null || handles.length < 1) {
            return;
        }
        // The saved maximized id is passed back to the terminal, and every other chart is created
        // hidden.
        int maximized = Settings.getInt("Chart.MDI.Maximized", -1);
        if (maximized != -1) {
            terminal.historyMaximizeChart(maximized);
        }
        ThemeHelper.applyChartTheme(terminal, context);
        for (final int handle : handles) {
            // Negative handles are skipped.
            if (handle >= 0) {
                ChartView view = new ChartView(context);

                view.setChartId(handle);
                view.setToolbarListener(toolbar);
                if (maximized != -1 && handle != maximized) {
                    view.setVisibility(GONE);
                }

                addView(view);
            }
        }
        updateColors();
    }

    /**
     * Move chart to new position
     *
     * @param fromIndex Current index
     * @param toIndex New index
     */
    public void moveChart(int fromIndex, int toIndex) {
        final int count = getChildCount();
        // Both indices must be valid child positions, and at least two children are needed; these
        // positions follow the order of the terminal's chart list, as reloadCharts built it.
        if (count < 2 || fromIndex < 0 || fromIndex >= count || toIndex >= count || toIndex < 0) {
            return;
        }

        final TerminalHistory history = Terminal.peekInstance();
        if (history == null) {
            return;
        }

        // The terminal takes a relative shift, so moving from index 3 to 1 passes -2; the children
        // are then rebuilt in the new order.
        history.historyChartShift(fromIndex, toIndex - fromIndex);
        reloadCharts();
    }

    private int backgroundColor;
    /**
     * Update border colors
     *
     */
    public void updateColors() {
        final TerminalHistory h = Terminal.peekInstance();
        // With no charts the background is cleared to colour 0; otherwise the dialog background
        // colour shows in the gaps between charts.
        if (getChildCount() == 0) {
            setBackgroundColor(0);
            return;
        }
        setBackgroundColor(backgroundColor);
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);

            if (view instanceof ChartView) {
                final ChartView chartView = (ChartView)view;
                final ChartColorInfo colors = h.historyChartGetCurrentColors(chartView.getChartId());
                try {
                    // The cross button is drawn at 0.8 alpha when the chart's colour type is 1 and
                    // 0.4 otherwise. A null colour record or a missing button throws
                    // NullPointerException, which skips only that chart.
                    final float alpha = colors.type == 1 ? 0.8f : 0.4f;
                    chartView.findViewById(R.id.chart_button_cross_off).setAlpha(alpha);
                    chartView.updateInfo();
                } catch (NullPointerException ignored) {
                }
            }

        }

        // Rebuilds the selected-frame shaders from selectedColor.
        CornerPaints p = ChartsMdiGroup.selectedPaints;
        p.fillPaint.setShader(new RadialGradient(0, 0, DeviceUtils.dpToPx(3f),
                new int[]{selectedColor, 0}, new float[]{0, 1}, Shader.TileMode.CLAMP));
        p.strokePaint.setShader(new LinearGradient(0, 0, 0, -DeviceUtils.dpToPx(3f),
                new int[]{selectedColor, 0}, new float[]{0, 1}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int pl = getPaddingLeft();
        final int pt = getPaddingTop();
        final int pr = getMeasuredWidth() - getPaddingRight();
        final int pb = getMeasuredHeight() - getPaddingBottom();
        final int dx = pr - pl;
        final int dy = pb - pt;

        final int nChildren = getChildCount();
        int visibleIdx = 0;
        final int nVisible = getVisibleCount();
        final int mode;
        int margin;

        // With no visible charts, children keep their previous positions.
        if (nVisible == 0) {
            return;
        }

        mode = getActualMode();
        // A single visible chart fills the whole area with no margin, matching dispatchDraw, which
        // draws no frame in that case.
        if (nVisible == 1) {
            margin = 0;
        } else {
            margin = (int) DeviceUtils.dpToPx(4f);
        }

        for (int i = 0; i < nChildren; i++) {
            switch (mode) {
                case 1: {
                    final View c = getChildAt(i);
                    if (c.getVisibility() == GONE) {
                        break;
                    }
                    // Slices use integer division over the content width. With dx 1000, three
                    // visible charts and an 8 px margin, the columns span 8–325, 341–658 and
                    // 674–992. GONE children are skipped and do not advance visibleIdx.
                    int cl = dx * visibleIdx / nVisible + margin;
                    int cr = dx * (visibleIdx + 1) / nVisible - margin;
                    int ct = margin;
                    int cb = dy - margin;

                    layoutChild(c, cl, ct, cr, cb);
                    visibleIdx++;
                    break;
                }
                case 0: {
                    final View c = getChildAt(i);
                    if (c.getVisibility() == GONE) {
                        break;
                    }
                    int cl = margin;
                    int cr = dx - margin;
                    // The same slicing as in the column case, applied to the height, so charts
                    // stack full width.
                    int ct = dy * visibleIdx / nVisible + margin;
                    int cb = dy * (visibleIdx + 1) / nVisible - margin;

                    layoutChild(c, cl, ct, cr, cb);
                    visibleIdx++;
                    break;
                }
            }
        }
        // Mode 2 has no case in the switch and is laid out here. The first split is by width when
        // the group is wider than it is tall, and by height otherwise.
        if (mode == 2) {
            boolean vertical = getMeasuredWidth() > getMeasuredHeight();
            layoutTree(0, getChildCount(), vertical ? 0 : 1, 0, right - left, 0, bottom - top, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the group's own measured size; the children are then measured with the slice
        // arithmetic used in onLayout, so each child's measured size equals its laid-out size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        final int nChildren = getChildCount();
        int visibleIdx = 0;
        final int nVisible = getVisibleCount();
        final int mode;
        int margin;

        if (nVisible == 0) {
            return;
        }

        mode = getActualMode();
        if (nVisible == 1) {
            margin = 0;
        } else {
            margin = (int) DeviceUtils.dpToPx(4f);
        }
        for (int i = 0; i < nChildren; i++) {
            switch (mode) {
                case 1: {
                    final View c = getChildAt(i);
                    final View v = c;
                    if (v.getVisibility() == GONE) {
                        continue;
                    }
                    // The width is the difference of two rounded slice edges, so rounding never
                    // leaves a gap or overlap between neighbours.
                    int left = w * visibleIdx / nVisible;
                    int width = w * (visibleIdx + 1) / nVisible - left;

                    measureChildExactly(v, width - 2 * margin, h - 2 * margin);
                    visibleIdx++;
                    break;
                }
                case 0: {
                    final View c = getChildAt(i);
                    final View v = c;
                    if (v.getVisibility() == GONE) {
                        continue;
                    }
                    int top = h * visibleIdx / nVisible;
                    int bottom = h * (visibleIdx + 1) / nVisible;

                    measureChildExactly(v, w - 2 * margin, bottom - top - 2 * margin);
                    visibleIdx++;
                    break;
                }
            }
        }
        // Measures the mode 2 tree with the same parity rule as onLayout, so the measure and
        // layout passes split identically.
        if (mode == 2) {
            boolean vertical = getMeasuredWidth() > getMeasuredHeight();
            layoutTree(0, getChildCount(), vertical ? 0 : 1, 0, w, 0, h, true);
        }
    }

    /**
     * Set layout mode
     *
     * @param mode Layout mode
     */
    public void setChartLayoutMode(int mode) {

        // Values other than 0, 1 and 2 are ignored. A valid mode also unmaximizes every chart
        // before being saved.
        if (mode != 0 && mode != 1 && mode != 2) {
            return;
        }
        maximizeChart(-1);
        layoutMode = mode;
        Settings.setInt("Chart.MDI.Layout", layoutMode);
        invalidate();
        requestLayout();
    }

    public void setFullscreenMode(final boolean mode) {
        fullscreen = mode;
        // Only existing children receive the flag here.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof ChartView) {
                ((ChartView) child).setFullscreenMode(fullscreen);
            }
        }
    }

    public void setToolbarListener(final ChartSurface.ToolbarListener listener) {
        // Existing children get the listener directly; charts created later read it from the weak
        // reference.
        toolbarListener = new WeakReference<ChartSurface.ToolbarListener>(listener);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof ChartView) {
                ((ChartView) child).setToolbarListener(listener);
            }
        }
    }

    /**
     * fillPaint paints the corner arcs and strokePaint paints the edge strips in drawFrame.
     */
    static class CornerPaints {
        final Paint fillPaint = new Paint();
        final Paint strokePaint = new Paint();
    }
}
