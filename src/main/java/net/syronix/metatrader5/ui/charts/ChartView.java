/*
 * Shows one chart by inflating a layout that holds a chart surface, a caption, loading indicators
 * and a cross-off button, and keeps those overlays in step with the surface. The surface reports
 * its state through onChartState, which switches between the loading indicators and the caption.
 * updateInfo builds the caption from the Terminal instance's data for the surface's chart id, so
 * setChartId must bind a chart before the caption can show anything. The cross button is shown
 * only while the chart is selected and either fullscreen is on or the device is a tablet. Clicking
 * it sets that chart's cursor mode to 0.
 */
package net.syronix.metatrader5.ui.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.ChartColorInfo;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5np.R;

import unnamed.StringUtils;
import unnamed.PeriodFormatter;
import unnamed.DeviceUtils;

public class ChartView extends FrameLayout implements ChartSurface.StateListener, View.OnClickListener {

    /**
     * Null when the inflated layout has no chart_surface; each method that reads it checks for
     * null first.
     */
    private final ChartSurface surface;
    private View crossButton = null;
    private boolean selected = false;

    /**
     * Last caption built by updateInfo; stays null until a non-empty symbol is found, and keeps
     * its old value whenever updateInfo returns early.
     */
    private String title;
    private boolean fullscreen = false;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.control_chart_window, this);
        surface = (ChartSurface) findViewById(R.id.chart_surface);
        if (surface != null) {
            surface.setStateListener(this);
        }

        crossButton = findViewById(R.id.chart_button_cross_off);
        crossButton.setOnClickListener(this);
        updateInfo();
    }

    /**
     * Update cross button
     *
     */
    private void updateCrossButton() {
        final TerminalHistory history = Terminal.peekInstance();
        if (crossButton == null || history == null) {
            return;
        }

        // The gap is read for the terminal's currently selected chart, not from this view's id.
        // With density 2, m is 8 px, so the margins are top 10 and right 8 plus the gap.
        final int rightGap = history.historyChartBorderRight(history.historySelectedChart());
        final float density = crossButton.getContext().getResources().getDisplayMetrics().density;
        // The cast needs the button's parent in the inflated layout to be a RelativeLayout.
        final RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams)crossButton.getLayoutParams();

        final int m = (int) (4. * density);
        lp.setMargins(0, m + 2, m + rightGap, 0);
        crossButton.setLayoutParams(lp);
        crossButton.setVisibility(selected && (fullscreen || DeviceUtils.isTablet())
                ? VISIBLE : GONE);
    }

    private void showLoading(final boolean show, final int text) {
        final View progress = findViewById(R.id.loading_progress);
        final TextView info = (TextView) findViewById(R.id.loading_text);
        if (progress == null || info == null) {
            return;
        }
        // isShown is also false when an ancestor is hidden, so these visibility calls can repeat
        // even when the view's own visibility already matches. The text argument is a string
        // resource id and is ignored when hiding.
        if (!show) {
            if (progress.isShown())
                progress.setVisibility(GONE);
            if (info.isShown())
                info.setVisibility(GONE);
        } else {
            if (!progress.isShown()) {
                progress.setVisibility(VISIBLE);
            }
            if (!info.isShown()) {
                info.setVisibility(VISIBLE);
            }
            info.setText(text);
        }
    }

    private void setInfoVisible(final boolean visible) {
        final View view = findViewById(R.id.chart_info);
        if (view == null) {
            return;
        }

        if (!visible) {
            if (view.isShown()) {
                view.setVisibility(GONE);
            }
        } else {
            if (!view.isShown()) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onChartState(final int state) {
        // States 2, 3 and 4 hide the caption; 3 and 4 show the loading text with different
        // messages, and 2 hides it. State 1 shows the caption, and state 0 rebuilds it without
        // touching the loading views. Other values do nothing.
        switch (state) {
            case 0:
                updateInfo();
                break;
            case 2:
                showLoading(false, 0);
                setInfoVisible(false);
                break;
            case 3:
                showLoading(true, R.string.chart_loading_data);
                setInfoVisible(false);
                break;
            case 4:
                showLoading(true, R.string.chart_process_data);
                setInfoVisible(false);
                break;
            case 1:
                setInfoVisible(true);
                break;

        }
    }

    public void setChartSelected(boolean select) {
        selected = select;
        updateCrossButton();
    }

    public void updateInfo() {
        final Terminal terminal = Terminal.peekInstance();
        TextView info = (TextView)findViewById(R.id.chart_info);
        // Skipped in the layout editor, where no terminal exists, and whenever the caption or
        // surface is missing.
        if (isInEditMode() || terminal == null || info == null || surface == null) {
            return;
        }

        final int chartId = surface.getChartId();
        final String symbol = terminal.historyChartSymbol(chartId);
        // A chart with no symbol gets no caption at all.
        if (StringUtils.isEmpty(symbol)) {
            info.setVisibility(GONE);
            return;
        }

        info.setVisibility(VISIBLE);
        final boolean closed = !terminal.selectedIsMarketOpen(symbol);
        // The caption is the symbol and the formatted period on the first line, such as "EURUSD, "
        // plus the period text. The symbol's description goes on a second line, and the
        // market-closed notice goes last when the market is closed.
        final StringBuilder sb = new StringBuilder(symbol).append(", ");
        final SymbolInfo sinfo = terminal.symbolsInfo(symbol);
        final int period = terminal.historyChartPeriod(chartId);
        PeriodFormatter.appendPeriod(sb, period);
        if (sinfo != null && !StringUtils.isEmpty(sinfo.description)) {
            sb.append("\n").append(sinfo.description);
        }
        if (closed) {
            sb.append("\n").append(getContext().getString(R.string.request_market_close));
        }
        // The caption colour follows the chart's current foreground colour, so it stays readable
        // on both dark and light chart themes.
        final ChartColorInfo colorInfo = terminal.historyChartGetCurrentColors(chartId);
        if(colorInfo != null) {
            info.setTextColor(colorInfo.foreground);
        }
        title = sb.toString();
        info.setText(title);
    }

    /**
     * Return chart ID
     *
     * @return Chart Id
     */
    public int getChartId() {
        return (surface == null) ? -1 : surface.getChartId();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onClick(View view) {
        final TerminalHistory history = Terminal.peekInstance();
        if (history == null || surface == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.chart_button_cross_off: {
                // Only the cross button is handled; the button hides itself after the reset.
                history.historyChartCursorMode(surface.getChartId(), 0);
                view.setVisibility(GONE);
                break;
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == VISIBLE) {
            updateInfo();
        }
    }

    public void setChartId(int chartId) {
        if (surface != null) {
            surface.setChartId(chartId);
        }
        // The caption depends on the chart id, so it is rebuilt after every rebind.
        updateInfo();
    }

    public void setFullscreenMode(boolean mode) {
        fullscreen = mode;
        updateCrossButton();
    }

    public void setToolbarListener(ChartSurface.ToolbarListener listener) {
        if (surface != null) {
            surface.setToolbarListener(listener);
        }
    }
}
