/*
 * Runs the chart screen: it turns action-bar items, a fullscreen toolbar list, a tap-triggered
 * ring menu and an object action mode into calls on the terminal's chart API, which are always
 * aimed at the selected chart or the tapped surface. Most handlers get the terminal from
 * Terminal.peekInstance(), return early when it is null, and call refreshMenu() after changing
 * cursor mode or symbol. The fullscreen flag (phones in landscape) decides whether periods and
 * symbols appear in the in-layout dropdown list or in anchored popups. onResume() and onPause()
 * pair the Publisher subscriptions. onStart() and onStop() pair the chart container's own event
 * subscriptions, and onStop() also saves chart state.
 */
package net.syronix.metatrader5.ui.charts;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.IllegalFormatException;

import net.syronix.common.ui.BaseActivity;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.terminal.TerminalObject;
import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.ui.NewOrderUseCase;
import net.syronix.metatrader5.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.ui.Publisher;

import unnamed.ChartPeriods;
import unnamed.ChartDefaults;
import unnamed.ChartPreferences;
import unnamed.BundleArgs;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.ListPopup;
import unnamed.MenuIconProvider;
import unnamed.ObjectArguments;
import unnamed.ObjectsPage;
import unnamed.PeriodFormatter;
import unnamed.PopupController;
import unnamed.ReferralApi;
import unnamed.SymbolsAdapter;
import unnamed.ThemeHelper;

/**
 * Receives tap, scroll, scale, object and selection callbacks from the chart container, which
 * onViewCreated() registers as its toolbar listener.
 */
public class ChartsFragment extends ChartBaseFragment
        implements ChartSurface.ToolbarListener {
    /**
     * Backs the fullscreen toolbar list. Its mode is toggled each time the dropdown switches
     * between periods and symbols.
     */
    private ToolbarAdapter toolbarAdapter;
    /**
     * Created in onViewCreated(), so it stays null until a view exists. Handlers that use it check
     * it first, except selectSymbol(), which runs only from lists this adapter feeds.
     */
    private SymbolsAdapter symbolsAdapter = null;
    /**
     * Feeds the dropdown list in period mode. PeriodItemClickListener reads Integer period codes
     * from it by position.
     */
    private ChartPeriods periodsAdapter;
    /**
     * One list shared by periods and symbols. Its adapter and click listener are swapped together
     * with dropdownMode, and it is hidden and shown together with the toolbar list.
     */
    private ListView dropdownList;
    // 0 - periods are shown in the dropdown list, 1 - symbols
    private int dropdownMode = 0;
    /**
     * Bound to the main looper so the auto-hide task posted by showToolbars() runs on the UI
     * thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so showRingMenu() can refuse to open a second menu while one is showing, and so
     * updateFullscreen() can dismiss it.
     */
    private RingMenu ringMenu = null;
    /**
     * The activity's toolbar, taken in onViewCreated(). setToolbarHidden() toggles its visibility
     * when entering or leaving fullscreen.
     */
    private View toolbarView = null;
    /**
     * Holds the chart surfaces. Its child count is compared with maxCharts() to decide whether the
     * layouts popup offers adding a chart.
     */
    private ChartsMdiGroup chartContainer = null;
    /**
     * Shown only while the selected chart's cursor mode is 1000. Tapping it resets the cursor mode
     * and hides it.
     */
    private ImageView currentObjectIcon = null;
    /**
     * Subscribed to event 1004. It passes the event id to updateCharts() as the state and, on
     * tablets, forces the chart container to lay out again.
     */
    private EventListener themeListener = new EventListener() {
        @Override
        public void onEvent(int id, int arg, Object object) {
            // Always re-runs applyColorScheme(). Whether the menu refreshes depends on the id
            // matching 0 or 2 inside updateCharts().
            updateCharts(id);
            if (DeviceUtils.isTablet()) {
                chartContainer.requestLayout();
            }
        }
    };
    private EventListener symbolsChangedListener = new EventListener() {
        @Override
        public void onEvent(int id, int arg, Object object) {
            // Refreshes only after the adapter exists and isAdded() holds.
            if (symbolsAdapter != null && isAdded()) {
                symbolsAdapter.load();
            }
        }
    };
    /**
     * Handles event 1018 by showing a long toast built from the object_add_limit string with the
     * number 512 formatted into it. Without an activity it returns before posting anything.
     */
    private EventListener objectLimitListener = new EventListener() {
        @Override
        public void onEvent(int id, int arg, Object object) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Moves the toast onto the UI thread; runOnUiThread runs the Runnable at once when it
            // is already called on that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A format mismatch in the localized string, or a null, is caught and ignored,
                    // so no toast appears and nothing is logged.
                    try {
                        String message = String.format(
                            activity.getString(R.string.object_add_limit),
                            512
                        );
                        if (message != null) {
                            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                            if (toast != null) {
                                toast.show();
                            }
                        }
                    } catch (IllegalFormatException | NullPointerException e) {
                    }
                }
            });
        }
    };
    /**
     * Handles event 1019 by logging an "add" with the object type derived from the event id and no
     * screen name.
     */
    private EventListener objectAddListener = new EventListener() {
        @Override
        public void onEvent(int id, int arg, Object object) {
            ReferralApi.logSilentTripleThree(
                ObjectInfo.getType(id),
                "add",
                null);
        }
    };
    /**
     * True only on phones in landscape. It is set in onCreateView() before inflation and
     * recomputed in updateFullscreen(), and it selects dropdown-versus-popup behaviour throughout.
     */
    private boolean fullscreen;
    /**
     * Static, so it is shared by every instance in the process. The scheme is pushed to the charts
     * on the first applyColorScheme() call and afterwards only when the theme's darkness differs
     * from lastColorSchemeDark.
     */
    private static boolean colorSchemeApplied = false;
    private static boolean lastColorSchemeDark = false;
    /**
     * Non-null while the object edit/copy/delete action mode is open. shouldConsumeDown() and
     * onBackPressed() read it, and onStop() finishes it.
     */
    private ActionMode actionMode;
    /**
     * Posted by showToolbars(true) with an 8000 ms delay and removed by showToolbars(false), so a
     * hide cancels a pending auto-hide.
     */
    private Runnable hideToolbarTask = new Runnable() {
        @Override
        public void run() {
            showToolbars(false);
        }
    };
    private EventListener chartUpdateListener = new EventListener() {
        @Override
        public void onEvent(int id, int arg, Object object) {
            refreshMenu();
        }
    };
    /**
     * Subscribed to event 1024. It refreshes the menu only when the event argument is 2 or 3, and
     * ignores other arguments.
     */
    private EventListener chartModeListener = new EventListener() {
        @Override
        public void onEvent(int id, int arg, Object object) {
            if (arg == 2 || arg == 3) {
                refreshMenu();
            }
        }
    };

    /**
     * Not assigned in this class. It must be non-null before openNewOrder() runs, which
     * dereferences it without a check.
     */
    NewOrderUseCase newOrderUseCase;
    /**
     * Used unchecked by showRingMenu() and showChartWindows(), so it must be set before either
     * runs.
     */
    PopupController popupPresenter;

    public ChartsFragment() {
        // Passes the fixed value 2 to ChartBaseFragment's constructor.
        super(2);
    }

    /**
     * The cap on simultaneous charts: 6 on tablets and 2 on phones. showChartWindows() disables
     * "add" when the container already holds that many. For example, a phone with 2 charts gets
     * enableAdd false.
     */
    private int maxCharts() {
        return DeviceUtils.isTablet() ? 6 : 2;
    }

    /**
     * Shows or hides the dropdown list and the toolbar list together. Hiding always works, even if
     * only one list is visible, and cancels the auto-hide task.
     */
    private void showToolbars(boolean show) {
        View parent = getView();
        if (parent == null) {
            return;
        }
        View toolbarList = parent.findViewById(R.id.toolbar_list);
        if (!show) {
            if (dropdownList != null) {
                dropdownList.setVisibility(View.GONE);
            }
            if (toolbarList != null) {
                toolbarList.setVisibility(View.GONE);
            }
            uiHandler.removeCallbacks(hideToolbarTask);
            return;
        }
        // Returning here leaves the already pending hide task in place, so a repeated show does
        // not extend the 8000 ms timeout.
        if (areToolbarsShown()) {
            return; // nothing to do, both toolbars are shown already
        }
        if (dropdownList != null) {
            dropdownList.setVisibility(View.VISIBLE);
        }
        if (toolbarList != null) {
            toolbarList.setVisibility(View.VISIBLE);
        }
        // Schedules the automatic hide 8 seconds after the toolbars appear. The task simply calls
        // showToolbars(false).
        uiHandler.postDelayed(hideToolbarTask, 8000);
    }

    /**
     * Pushes the current light or dark theme into every chart's color scheme, keeping each chart's
     * current colors. It then refreshes the phone title and the container colors when at least one
     * chart exists.
     */
    private void applyColorScheme() {
        TerminalHistory history = Terminal.peekInstance();
        if (history == null)
            return;

        int[] charts = history.historyChartsList();
        if (charts == null)
            return;

        boolean darkMode = ThemeHelper.isDarkTheme(getBaseActivity());
        // Example: lastColorSchemeDark is false and the theme is now dark, so colorChanged is
        // true. Every chart gets the dark scheme and the static flag becomes true, and later calls
        // with a still-dark theme skip the loop.
        boolean colorChanged = lastColorSchemeDark != darkMode;
        if (!colorSchemeApplied || colorChanged) {
            for (int chartId : charts) {
                history.historyChartSetColorScheme(chartId, history.historyChartGetCurrentColors(chartId), darkMode);
            }
            colorSchemeApplied = true;
            lastColorSchemeDark = darkMode;
        }
        // With an empty chart list the scheme flags are still updated, but the title and container
        // colors are left alone.
        if (charts.length > 0) {
            if (!DeviceUtils.isTablet()) {
                updateTitle();
            }
            if (chartContainer != null) {
                chartContainer.updateColors();
            }
        }
    }

    /**
     * In fullscreen with the dropdown list available, it only swaps the list to periods and sets
     * mode 0; the caller toggles the toolbar adapter and the list stays visible. Otherwise it
     * opens a popup listing every period code as formatted text.
     */
    private void showPeriods() {
        if (fullscreen && dropdownList != null && periodsAdapter != null) {
            dropdownList.setAdapter(periodsAdapter);
            dropdownList.setOnItemClickListener(new PeriodItemClickListener());
            dropdownMode = 0;
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final int[] periods = ChartPeriods.getPeriods();
        View anchor = getActivity().findViewById(R.id.chart_period);
        ListPopup popup = new ListPopup(activity);
        // Built in the same order as the periods array, so the popup's clicked index maps straight
        // back to periods[which].
        ArrayAdapter<String> adapter =
            new ArrayAdapter<>(activity, R.layout.record_text, R.id.content);
        for (final int period : periods) {
            adapter.add(PeriodFormatter.format(period));
        }
        popup.setSymbols(adapter);
        popup.setOnItemClick(new ListPopup.OnItemClick() {
            public void onItemClick(final int which) {
                TerminalHistory history = Terminal.peekInstance();
                if (history == null) {
                    return;
                }
                // The bounds check keeps an out-of-range index from reaching the array. The chosen
                // period is applied to the selected chart, not to a tapped surface.
                if (which >= 0 && which < periods.length) {
                    history.historyChartPeriod(history.historySelectedChart(),
                            periods[which]);
                    ReferralApi.setPeriod(PeriodFormatter.format(periods[which]), getScreenName());
                }
            }
        });
        showPopupAt(popup, anchor);
    }

    /**
     * Opens the circular menu for one chart surface at the given point, in the fragment root's
     * coordinates. Menu actions act on that surface's chart id or period. Cross toggling and
     * settings go through the selected-chart helpers instead.
     */
    private void showRingMenu(
            final ChartSurface chartSurface,
            float xTouch,
            float yTouch) {
        View parent = getView();
        if (parent == null) {
            return;
        }
        if (ringMenu != null && ringMenu.isShowing()) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null || chartSurface == null) {
            return;
        }

        // The x and y coordinates are each clamped to [radius, size - radius] so the whole ring
        // fits inside the parent. Example: radius 100 and width 1080 turn x = 40 into 100 and x =
        // 1050 into 980. If the parent is narrower than two radii, the second clamp wins.
        float menuRadius = getResources().
                getDimensionPixelSize(R.dimen.ring_menu_radius);
        if (xTouch < menuRadius) {
            xTouch = menuRadius;
        }
        if (xTouch > parent.getWidth() - menuRadius) {
            xTouch = parent.getWidth() - menuRadius;
        }
        if (yTouch < menuRadius) {
            yTouch = menuRadius;
        }
        if (yTouch > parent.getHeight() - menuRadius) {
            yTouch = parent.getHeight() - menuRadius;
        }

        // A new menu is built for each open, seeded with the surface's current period.
        ringMenu = new RingMenu(activity, chartSurface.getPeriod());
        ringMenu.setOnItemClickListener(new RingMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int menu) {
                // Stays null for the cross, indicators, objects and settings items, so only period
                // choices are logged. Each period case passes one code to both the formatter, for
                // the logged label, and the surface.
                String type = null;
                switch (menu) {
                case R.id.menu_cross:
                    toggleCross();
                    break;
                case R.id.menu_indicators:
                    openIndicators(chartSurface.getChartId());
                    break;
                case R.id.menu_objects:
                    openObjects(chartSurface.getChartId());
                    break;
                case R.id.menu_settings:
                    openChartSettings();
                    break;
                case R.id.submenu_period_mn:
                    type = PeriodFormatter.format(49153);
                    chartSurface.setPeriod(49153);
                    break;
                case R.id.submenu_period_w1:
                    type = PeriodFormatter.format(32769);
                    chartSurface.setPeriod(32769);
                    break;
                case R.id.submenu_period_d1:
                    type = PeriodFormatter.format(16408);
                    chartSurface.setPeriod(16408);
                    break;
                case R.id.submenu_period_h4:
                    type = PeriodFormatter.format(16388);
                    chartSurface.setPeriod(16388);
                    break;
                case R.id.submenu_period_h1:
                    type = PeriodFormatter.format(16385);
                    chartSurface.setPeriod(16385);
                    break;
                case R.id.submenu_period_m30:
                    type = PeriodFormatter.format(30);
                    chartSurface.setPeriod(30);
                    break;
                case R.id.submenu_period_m15:
                    type = PeriodFormatter.format(15);
                    chartSurface.setPeriod(15);
                    break;
                case R.id.submenu_period_m5:
                    type = PeriodFormatter.format(5);
                    chartSurface.setPeriod(5);
                    break;
                case R.id.submenu_period_m1:
                    type = PeriodFormatter.format(1);
                    chartSurface.setPeriod(1);
                    break;
                }
                if (!TextUtils.isEmpty(type)) {
                    ReferralApi.setPeriod(type, "RingMenu");
                }
            }
        });
        ringMenu.show(popupPresenter, parent, xTouch, yTouch);
    }

    /**
     * Navigates to the chart settings destination with default arguments. Tablets use the dialog
     * container and phones the main content container, the same choice the indicator, object and
     * object-info navigations make.
     */
    private void openChartSettings() {
        BundleArgs args = new ChartDefaults();

        int containerId = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
        navigationController.navigate(containerId, R.id.nav_chart_settings, args.toBundle());
    }

    /**
     * Needs an activity and the adapter from onViewCreated(). In fullscreen it swaps the shared
     * dropdown list to symbols (mode 1), where a pick also hides the toolbars. Otherwise it shows
     * the adapter in a popup anchored at the chart_symbol item.
     */
    private void showSymbols() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (symbolsAdapter == null) {
            return;
        }
        if (fullscreen && dropdownList != null) {
            symbolsAdapter.setFullscreen(true);
            dropdownList.setAdapter(symbolsAdapter);
            dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                    selectSymbol(position);
                    showToolbars(false);
                }
            });
            dropdownMode = 1;
            return;
        }
        // Resets the adapter's fullscreen flag, since the same adapter may earlier have been put
        // into fullscreen mode for the dropdown list.
        symbolsAdapter.setFullscreen(false);
        View anchor = activity.findViewById(R.id.chart_symbol);

        ListPopup popup = new ListPopup(activity);
        popup.setSymbols(symbolsAdapter);
        popup.setOnItemClick(new ListPopup.OnItemClick() {
            public void onItemClick(final int which) {
                selectSymbol(which);
            }
        });
        showPopupAt(popup, anchor);
    }

    /**
     * Opens the chart layouts popup at the chart_windows action item. It needs an activity, a
     * container and a terminal, and it shows the popup only for a MetaTraderBaseActivity with a
     * found anchor.
     */
    private void showChartWindows() {
        final FragmentActivity activity = getActivity();
        Terminal terminal = Terminal.peekInstance();
        if (activity == null || chartContainer == null || terminal == null) {
            return;
        }
        View anchor = getActivity().findViewById(R.id.chart_windows);
        int maxCharts = maxCharts();
        int activeCharts = chartContainer.getChildCount();
        boolean enableAdd = activeCharts < maxCharts;

        PopupWindow popupWindow = new ChartLayoutsPopup(activity, chartContainer, enableAdd);

        if (activity instanceof MetaTraderBaseActivity && anchor != null) {
            // The offsets are anchor width minus popup width horizontally and minus the anchor
            // height vertically. Example: a 600 px popup under a 120 px anchor gets x offset -480,
            // which lines up the right edges.
            int popupWidth = -popupWindow.getWidth() + anchor.getWidth();
            int popupHeight = -anchor.getHeight();
            popupPresenter.showPopup(popupWindow, anchor, popupWidth, popupHeight);
        }
    }

    /**
     * Switches the selected chart between cursor mode 1 and 0 and logs only when turning mode 1
     * on. It then refreshes the menu so the cross/move icon matches, and in fullscreen it also
     * hides the toolbars.
     */
    private void toggleCross() {
        TerminalHistory history = Terminal.peekInstance();
        if (history == null)
            return;

        if (history.historyChartCursorMode(history.historySelectedChart()) == 1) {
            history.historyChartCursorMode(history.historySelectedChart(), 0);
        } else {
            ReferralApi.logSilentTriple("cross", null, "RingMenu");
            history.historyChartCursorMode(history.historySelectedChart(), 1);
        }

        refreshMenu();

        if (fullscreen) {
            showToolbars(false);
        }
    }

    /**
     * Recomputes the fullscreen flag from the current orientation. It then hides or shows the
     * action bar and activity toolbar, passes the flag to the chart container, and dismisses any
     * open ring menu.
     */
    private void updateFullscreen() {
        fullscreen = isLandscape() && !DeviceUtils.isTablet();
        if (fullscreen) {
            hideActionBar();
            setToolbarHidden(true);
        } else {
            showActionBar();
            setToolbarHidden(false);
        }
        if (chartContainer != null) {
            chartContainer.setFullscreenMode(fullscreen);
        }
        if (ringMenu != null && ringMenu.isShowing()) {
            ringMenu.dismiss();
        }
    }

    /**
     * Always re-applies the color scheme. The menu is rebuilt only when the state is 0 or 2;
     * onResume() passes the selected chart's state here.
     */
    private void updateCharts(int state) {
        applyColorScheme();
        if (state == 0 || state == 2) {
            refreshMenu();
        }
    }

    /**
     * A negative chartId, as passed by the action bar and toolbar list, means the currently
     * selected chart. The ring menu passes the tapped surface's id instead.
     */
    private void openIndicators(int chartId) {
        TerminalHistory history = Terminal.peekInstance();
        if (history == null)
            return;

        if (chartId < 0) {
            chartId = history.historySelectedChart();
        }

        BundleArgs args = new ChartPreferences(chartId);
        int containerId = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
        navigationController.navigate(containerId, R.id.nav_indicators, args.toBundle());
    }

    private boolean openNewOrder(Terminal terminal) {
        if (terminal == null) {
            return false;
        }

        int connectionStatus = terminal.networkConnectionStatus();

        // Only connection status 4 allows a new order. The false result is returned from
        // onOptionsItemSelected(), so the menu item is then not consumed.
        if (connectionStatus != 4) {
            return false;
        }

        // The order ticket opens for the selected chart's symbol. requireContext() and
        // getViewLifecycleOwner() both throw unless the fragment is attached and has a view.
        String chartSymbol = terminal.historyChartSymbol(terminal.historySelectedChart());
        newOrderUseCase.startNewOrder(requireContext(), getViewLifecycleOwner(), chartSymbol);

        return true;
    }

    /**
     * Maps a list position to a symbol id through the adapter's item id, truncated to int. It sets
     * that symbol on the selected chart and refreshes the menu.
     */
    private void selectSymbol(int position) {
        int id = (int) symbolsAdapter.getItemId(position);
        TerminalHistory history = Terminal.peekInstance();
        if (history == null) {
            return;
        }
        history.historyChartSymbol(history.historySelectedChart(), id);
        refreshMenu();
    }

    /**
     * Hides or shows the activity toolbar and enters or leaves fullscreen, doing nothing while
     * there is no activity or window.
     */
    private void setToolbarHidden(boolean hide) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getWindow() == null) {
            return;
        }
        View toolbar = toolbarView;
        if (toolbar != null) {
            toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        if (hide) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    /**
     * True only when both the dropdown list and the toolbar list are shown. isShown() also
     * requires every ancestor to be visible, so a hidden parent counts as not shown.
     */
    private boolean areToolbarsShown() {
        View parent = getView();
        if (parent == null) {
            return false;
        }
        if (dropdownList == null || !dropdownList.isShown()) {
            return false;
        }
        View toolbarList = parent.findViewById(R.id.toolbar_list);
        return toolbarList != null && toolbarList.isShown();
    }

    /**
     * getResources() throws IllegalStateException when the fragment is not attached. That is
     * logged and treated as portrait, so fullscreen turns off.
     */
    private boolean isLandscape() {
        boolean ret = false;
        try {
            Configuration conf = getResources().getConfiguration();
            ret = conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (IllegalStateException e) {
            Journal.add("Charts", "get screen orientation failed [" + e.getMessage() + "]");
        }
        return ret;
    }

    /**
     * Like openIndicators(): a negative id selects the current chart, and the container depends on
     * tablet versus phone.
     */
    private void openObjects(int chartId) {
        TerminalHistory history = Terminal.peekInstance();
        if (history == null) {
            return;
        }

        if (chartId < 0) {
            chartId = history.historySelectedChart();
        }

        BundleArgs args = new ObjectsPage(chartId);
        int containerId = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
        navigationController.navigate(containerId, R.id.nav_objects, args.toBundle());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The action bar is set up before updateFullscreen() so the fullscreen step can hide it.
        // The toolbars start hidden and the object icon is placed for the current cursor mode.
        updateActionBar();

        updateFullscreen();
        showToolbars(false);
        updateObjectIcon();

        // Paired with unsubscribeEvents() in onStop().
        if (chartContainer != null) {
            chartContainer.subscribeEvents();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Without a terminal instance this returns before saving, unsubscribing the container,
        // restoring the action bar or closing the action mode.
        TerminalHistory history = Terminal.peekInstance();
        if (history == null) {
            return;
        }
        history.historyChartSave();
        if (chartContainer != null) {
            chartContainer.unsubscribeEvents();
        }
        // Brings the action bar back in fullscreen so the next screen does not inherit it hidden.
        if (fullscreen) {
            showActionBar();
        }
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Always consumes the tap. In fullscreen with cursor mode 0, or with no terminal, it toggles
     * the toolbars. Outside fullscreen it opens the ring menu only when the cursor mode is 0 and
     * the selected chart's state is 2, or when there is no terminal.
     */
    @Override
    public boolean onSingleTap(ChartSurface chartSurface, float x, float y) {
        TerminalHistory history = Terminal.peekInstance();
        int crossMode =
            history == null
                ? 0
                : history.historyChartCursorMode(history.historySelectedChart());

        if (fullscreen) {
            if (history == null || crossMode == 0) {
                boolean pannelsVisible = areToolbarsShown();
                showToolbars(!pannelsVisible);
            }
        } else { // not fullscreen
            if (history == null ||
                (crossMode == 0
                    && history.historyChartState(history.historySelectedChart()) == 2
                )
            ) {
                if (chartSurface != null) {
                    // align to parent view coords
                    View parent = getView();
                    // Converts surface-local coordinates to the fragment root's coordinates by
                    // adding the surface's window position and subtracting the root's. Example: a
                    // tap at (50, 30), a surface at (0, 200) and a root at (0, 80) give (50, 150).
                    int location[] = new int[2];
                    chartSurface.getLocationInWindow(location);
                    x += location[0];
                    y += location[1];
                    if (parent != null) {
                        parent.getLocationInWindow(location);
                        x -= location[0];
                        y -= location[1];
                    }
                }
                showRingMenu(chartSurface, x, y);
            }
        }
        return true;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ListView toolbarList = v.findViewById(R.id.toolbar_list);
        // Assumes the host activity is a BaseActivity; any other activity fails this cast.
        toolbarView = ((BaseActivity) activity).getToolbarView();
        toolbarAdapter = new ToolbarAdapter(activity);
        if (toolbarList != null) {
            toolbarList.setAdapter(toolbarAdapter);
            toolbarList.setOnItemClickListener(new ToolbarItemClickListener());
        }
        // New adapters are created for each view, but dropdownMode is a field that survives view
        // recreation. The branch below restores whichever list was showing.
        symbolsAdapter = new SymbolsAdapter(activity);
        periodsAdapter = new ChartPeriods(activity);
        dropdownList = v.findViewById(R.id.period_list);
        if (dropdownList != null) {
            if (dropdownMode == 0) {
                dropdownList.setAdapter(periodsAdapter);
                dropdownList.setOnItemClickListener(new PeriodItemClickListener());
            } else if (dropdownMode == 1) {
                // Restoring symbol mode also reloads the symbols and toggles the toolbar adapter
                // once. That matches the single toggle made when ToolbarItemClickListener switched
                // to symbols, so the adapter's mode follows the list again.
                symbolsAdapter.setFullscreen(true);
                symbolsAdapter.load();
                dropdownList.setAdapter(symbolsAdapter);
                dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(
                        AdapterView<?> parent,
                        View view,
                        int position,
                        long id) {
                        selectSymbol(position);
                        showToolbars(false);
                    }
                });
                toolbarAdapter.switchMode();
            }
        }
        currentObjectIcon = v.findViewById(R.id.icon_current_object);

        if (currentObjectIcon != null) {
            currentObjectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TerminalHistory history = Terminal.peekInstance();
                    if (history != null) {
                        // Passes -1 as the chart argument with mode 0, the same call onPause()
                        // makes, and then hides the icon.
                        history.historyChartCursorMode(-1, 0);
                        v.setVisibility(View.GONE);
                    }
                }
            });
        }
        chartContainer = (ChartsMdiGroup) v.findViewById(R.id.chart_container);
        if (chartContainer != null) {
            chartContainer.setToolbarListener(this);
            // Passes the fullscreen flag computed in onCreateView() to the new container before
            // onStart() recomputes it.
            chartContainer.setFullscreenMode(fullscreen);
        }
    }

    /**
     * Rebuilds the action items from the terminal's state each time the menu is created. Without a
     * terminal only the superclass items remain. Cross, indicators, objects (tablets only) and
     * symbol need a chart state above 1, windows needs a nonzero account login, and new order
     * needs connection status 4.
     */
    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        super.onCreateMenu(menu, inflater);
        Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }
        int chartState = terminal.historyChartState(terminal.historySelectedChart());

        MenuIconProvider helper = new MenuIconProvider(getContext());
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_cross, 0, R.string.cross);
        // In cursor mode 1 the cross item shows the move icon, and otherwise the cross icon, so
        // the icon reflects the mode it toggles.
        boolean crossMode = terminal.historyChartCursorMode(terminal.historySelectedChart()) == 1;
        Drawable icon = helper.getActionBarIcon(
            crossMode ?
                R.drawable.ic_move :
                R.drawable.ic_cross
        );
        menuItem.setIcon(icon);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setEnabled(chartState > 1);

        menuItem =
            menu.add(Menu.NONE, R.id.menu_indicators, 0, R.string.indicators);
        menuItem.setIcon(helper.getActionBarIcon(R.drawable.ic_indicator));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setEnabled(chartState > 1);

        if (DeviceUtils.isTablet()) {
            menuItem = menu.add(Menu.NONE, R.id.menu_objects, 0, R.string.objects_title);
            menuItem.setIcon(helper.getActionBarIcon(R.drawable.ic_objects));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setEnabled(chartState > 1);
        }

        menuItem = menu.add(Menu.NONE, R.id.chart_symbol, 0, R.string.symbol);
        menuItem.setIcon(helper.getActionBarIcon(R.drawable.ic_change_symbol));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setEnabled(chartState > 1);

        menuItem = menu.add(Menu.NONE, R.id.chart_windows, 0, R.string.chart_window);
        menuItem.setIcon(helper.getActionBarIcon(R.drawable.ic_windows));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setEnabled(terminal.networkAccountLogin() != 0);

        boolean connected =
            terminal.networkConnectionStatus() == 4;
        menuItem = menu.add(Menu.NONE, R.id.menu_new_order, 0, R.string.new_order);
        menuItem.setIcon(helper.getActionBarIcon(R.drawable.ic_new_order));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setEnabled(connected);
    }

    /**
     * Opens a contextual action mode titled with the tapped object's name, offering edit, copy and
     * delete for that object on the surface's chart. It always returns true once the mode is
     * started.
     */
    @Override
    public boolean onObjectTap(final ChartSurface chartSurface, final String objectName) {
        final FragmentActivity activity = getActivity();
        if (activity == null || chartSurface == null) {
            return false;
        }
        actionMode = activity.startActionMode(new ActionMode.Callback() {
            // Cleared only by the edit action. A navigation away then leaves the action bar alone
            // when the mode is destroyed, while copy, delete and cancel re-hide it in fullscreen.
            private boolean restoreActionBar = true;

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item == null) {
                    return false;
                }
                TerminalObject object = Terminal.peekInstance();
                switch (item.getItemId()) {
                case R.id.action_mode_edit:
                    if (objectName != null) {
                        BundleArgs args =
                            new ObjectArguments(objectName, chartSurface.getChartId());
                        int containerId = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
                        navigationController.navigate(containerId, R.id.nav_object_info, args.toBundle());

                        // Cleared before finish() so onDestroyActionMode() sees restoreActionBar
                        // already false.
                        actionMode = null;
                        restoreActionBar = false;
                        mode.finish();
                    }
                    return true;
                case R.id.menu_copy:
                    if (object != null && objectName != null) {
                        object.objectCopy(chartSurface.getChartId(), objectName);
                        mode.finish();
                    }
                    return true;
                case R.id.menu_action_delete:
                    if (object != null && objectName != null) {
                        // The object's info is read before deletion because the delete removes it.
                        // The log needs its type, and it is skipped when no info was found.
                        ObjectInfo info = object.objectInfoGet(chartSurface.getChartId(), objectName);
                        object.deleteObject(chartSurface.getChartId(), objectName);
                        if (info != null) {
                            ReferralApi.logSilentTripleThree(
                                ObjectInfo.getType(info.type),
                                "delete",
                                getScreenName());
                        }
                        // Publishes event 1003 after the delete, the same id onResume() publishes.
                        Publisher.publish(1003);
                        mode.finish();
                        actionMode = null;
                    }
                    return true;
                default:
                    return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuIconProvider helper = new MenuIconProvider(getContext());
                mode.setTitle(objectName);

                MenuItem menuItem = menu.add(Menu.NONE, R.id.action_mode_edit, 0, R.string.menu_edit);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(helper.getActionModeIcon(R.drawable.ic_edit));

                menuItem = menu.add(Menu.NONE, R.id.menu_copy, 0, R.string.copy);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(helper.getActionModeIcon(R.drawable.ic_copy));

                menuItem = menu.add(Menu.NONE, R.id.menu_action_delete, 0, R.string.delete);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(helper.getActionModeIcon(R.drawable.ic_delete));

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (fullscreen && restoreActionBar) {
                    hideActionBar();
                }
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }
        });
        // Shows the action bar so the action mode is visible even when fullscreen has hidden it.
        // onDestroyActionMode() hides it again.
        showActionBar();
        return true;
    }

    @Override
    public String getScreenName() {
        // Returns "chart_full" only on phones in fullscreen. It is used as the screen label in
        // period, chart-type and delete logging.
        return (!DeviceUtils.isTablet() && fullscreen) ? "chart_full" :
                    "chart";
    }

    /**
     * Shows the selected object's icon only in cursor mode 1000 and positions it from the selected
     * chart's window rectangle. In any other mode, or without a terminal, it hides the icon.
     */
    public void updateObjectIcon() {
        Terminal terminal = Terminal.peekInstance();
        if (currentObjectIcon == null) {
            return;
        }
        if (terminal != null &&
            terminal.historyChartCursorMode(terminal.historySelectedChart()) == 1000
        ) {
            // A NullPointerException while resolving the icon is ignored, which keeps the previous
            // image while still showing and positioning the view.
            try {
                currentObjectIcon
                    .setImageResource(ObjectInfo.getIcon(terminal.objectSelected()));
            } catch (NullPointerException e) {
            }
            float[] rect =
                terminal.historyChartWindowRect(terminal.historySelectedChart(), 0);
            currentObjectIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)currentObjectIcon.getLayoutParams();
            if (params != null && rect != null) {
                // The top margin is the rectangle's y value truncated to int, and the right margin
                // is 63 dp converted to pixels plus 1. Example: rect[1] = 48.7 and a 3.0 density
                // give margins top 48 and right 190.
                params.setMargins(0, (int)rect[1],
                    (int)(DeviceUtils.dpToPx(63.0f) + 1.0f), 0);
                currentObjectIcon.setLayoutParams(params);
            }
        } else {
            currentObjectIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCursorActivated() {
        // Hides the object icon as soon as the container reports an activated cursor.
        if (currentObjectIcon != null) {
            currentObjectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * While an object's action mode is open, a touch on the chart starts no chart gesture.
     */
    @Override
    public boolean shouldConsumeDown() {
        return actionMode != null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        boolean landscape = false;
        try {
            Configuration conf = getResources().getConfiguration();
            landscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (IllegalStateException e) {
            Journal.add("Charts", "get screen orientation failed [" + e.getMessage() + "]");
            landscape = false;
        }
        // fullscreen is computed before inflation so onViewCreated() can pass it to the chart container. When
        // reading the orientation throws, it falls back to portrait, so never fullscreen.
        fullscreen = !DeviceUtils.isTablet() && landscape;
        // Tablets inflate the widescreen layout and phones the regular one. The toolbar_list,
        // period_list and icon lookups in onViewCreated() are null-checked for whichever layout
        // lacks them.
        if (DeviceUtils.isTablet()) {
            return inflater
                    .inflate(R.layout.fragment_charts_widescreen, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_charts, container, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only phones switch fullscreen on rotation, and the toolbars are hidden after the switch.
        // The object icon is repositioned on every device, since the chart rectangle can change.
        if (!DeviceUtils.isTablet()) {
            updateFullscreen();
            showToolbars(false);
        }
        updateObjectIcon();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only to close an open object action mode.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            return true;
        }
        return false;
    }

    @Override
    public void onScrolled() {
        // Scrolling or scaling a chart in fullscreen hides the floating toolbars.
        if (fullscreen) {
            showToolbars(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return false;
        }
        // Returns true for every item handled here except new order, which returns openNewOrder's
        // result. Unknown ids and a missing terminal return false.
        switch (item.getItemId()) {
        case R.id.menu_new_order:
            return openNewOrder(terminal);
        case R.id.menu_objects:
            openObjects(-1);
            return true;
        case R.id.menu_cross:
            // Unlike toggleCross(), this path does not hide the toolbars, and it logs "ActionBar"
            // as the source.
            if (terminal.historyChartCursorMode(terminal.historySelectedChart()) == 1) {
                terminal.historyChartCursorMode(
                    terminal.historySelectedChart(), 0);
            } else {
                terminal.historyChartCursorMode(
                    terminal.historySelectedChart(), 1);
                ReferralApi.logSilentTriple(
                    "cross", null, "ActionBar");
            }
            refreshMenu();
            return true;
        case R.id.menu_indicators:
            openIndicators(-1);
            return true;
        case R.id.chart_symbol:
            showSymbols();
            return true;
        case R.id.chart_period:
            showPeriods();
            return true;
        case R.id.chart_windows:
            showChartWindows();
            return true;
        default:
            return false;
        }
    }

    /**
     * A missing activity or support action bar raises NullPointerException, which is logged to the
     * journal instead of thrown. showActionBar() handles it the same way.
     */
    protected void hideActionBar() {
        try {
            getBaseActivity().getSupportActionBar().hide();
        } catch (NullPointerException e) {
            Journal.add("GUI", "hide action bar failed [" + e.getMessage() + "]");
        }
    }

    @Override
    public void onChartSelected() {
        updateActionBar();
    }

    protected void showActionBar() {
        try {
            getBaseActivity().getSupportActionBar().show();
        } catch (NullPointerException e) {
            Journal.add("GUI", "show action bar failed [" + e.getMessage() + "]");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors the subscriptions in onResume(); keep the ids and listeners in step.
        Publisher.unsubscribe(1004, themeListener);
        Publisher.unsubscribe(9, symbolsChangedListener);
        Publisher.unsubscribe(1018, objectLimitListener);
        Publisher.unsubscribe(1019, objectAddListener);
        Publisher.unsubscribe(1029, chartUpdateListener);
        Publisher.unsubscribe(1024, chartModeListener);

        // Resets the cursor mode with the -1 chart argument, so no chart keeps the cross or object
        // cursor after the screen is left.
        TerminalHistory history = Terminal.peekInstance();
        if (history != null) {
            history.historyChartCursorMode(-1, 0);
        }
        // On phones it restores the action bar and toolbar whatever the fullscreen state.
        if (!DeviceUtils.isTablet()) {
            showActionBar();
            setToolbarHidden(false);
        }
    }

    @Override
    public void onScaleChanged() {
        if (fullscreen) {
            showToolbars(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the color scheme and menu update with the selected chart's state before the
        // listeners are subscribed, and reloads symbols if the view has created the adapter.
        TerminalHistory history = Terminal.peekInstance();
        if (history != null) {
            updateCharts(history.historyChartState(history.historySelectedChart()));
        }

        updateObjectIcon();
        if (symbolsAdapter != null) {
            symbolsAdapter.load();
        }
        // These six subscriptions must stay paired with the six unsubscribes in onPause(), or listeners
        // outlive the view. 1003 is published only after all are subscribed.
        Publisher.subscribe(1004, themeListener);
        Publisher.subscribe(9, symbolsChangedListener);
        Publisher.subscribe(1018, objectLimitListener);
        Publisher.subscribe(1019, objectAddListener);
        Publisher.subscribe(1029, chartUpdateListener);
        Publisher.subscribe(1024, chartModeListener);
        Publisher.publish(1003);
    }

    /**
     * Maps a toolbar list position to an action through
     * ToolbarAdapter.ToolbarAction.fromPosition(). Every action except PERIODS_AND_SYMBOLS ends by
     * hiding the toolbars.
     */
    private class ToolbarItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> list, View item, final int position, long id) {
            Terminal terminal = Terminal.peekInstance();
            switch (ToolbarAdapter.ToolbarAction.fromPosition(position)) {
            // With a null terminal, openNewOrder() returns false and nothing opens, but the
            // toolbars are still hidden.
            case NEW_ORDER:
                openNewOrder(terminal);
                break;
            case CHART_OBJECTS:
                openObjects(-1);
                break;
            case SHOW_CROSS:
                if (terminal != null) {
                    if (terminal.historyChartCursorMode(terminal.historySelectedChart()) == 1) {
                        terminal.historyChartCursorMode(terminal.historySelectedChart(), 0);
                    } else {
                        ReferralApi.logSilentTriple("cross", null,
                            "Chart");
                        terminal.historyChartCursorMode(terminal.historySelectedChart(), 1);
                    }
                    if (fullscreen) {
                        showToolbars(false);
                    }
                }
                break;
            case ADD_INDICATOR:
                openIndicators(-1);
                break;
            // Each chart-type case passes one mode code both to the selected chart and to the
            // chart-type log.
            case CHART_CANDLESTICKS:
                if (terminal != null) {
                    terminal.historyChartMode(terminal.historySelectedChart(), 1);
                    ReferralApi.setChartLineType(getScreenName(), 1);
                }
                break;
            case CHART_BARS:
                if (terminal != null) {
                    terminal.historyChartMode(terminal.historySelectedChart(), 0);
                    ReferralApi.setChartLineType(getScreenName(), 0);
                }
                break;
            case CHART_LINE:
                if (terminal != null) {
                    terminal.historyChartMode(terminal.historySelectedChart(), 2);
                    ReferralApi.setChartLineType(getScreenName(), 2);
                }
                break;
            // Swaps the dropdown between symbols and periods and toggles the adapter's mode. The
            // early return keeps the toolbars visible so the new list can be used.
            case PERIODS_AND_SYMBOLS:
                if (dropdownMode == 0) {
                    showSymbols();
                } else {
                    showPeriods();
                }
                if (toolbarAdapter != null) {
                    toolbarAdapter.switchMode();
                }
                return;
            case SETTINGS:
                openChartSettings();
                break;
            default:
                break;
            }
            showToolbars(false);
        }
    }

    /**
     * Sets the clicked period on the selected chart, logs it with the current screen name and
     * hides the toolbars.
     */
    private class PeriodItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(
                AdapterView<?> parent,
                View view,
                int position,
                long id) {
            if (periodsAdapter == null) {
                return;
            }
            // The periods adapter's items are Integer period codes; the value is unboxed when
            // passed to historyChartPeriod().
            Integer period = (Integer)periodsAdapter.getItem(position);
            TerminalHistory history = Terminal.peekInstance();
            if (history == null) {
                return;
            }
            history.historyChartPeriod(history.historySelectedChart(), period);
            ReferralApi.setPeriod(PeriodFormatter.format(period), getScreenName());
            showToolbars(false);
        }
    }
}
