/*
 * Shows the chart display settings of the terminal's selected chart as a list and applies the
 * user's changes. A tap is routed by the row's id to one of three actions: a toggle that flips a
 * flag, a single-choice dialog for line type or volumes, or navigation to the color screen. Each
 * change is written to the Terminal for historySelectedChart(), recorded through ReferralApi and
 * announced with Publisher.publish(1003). The list is then rebuilt from the Terminal, so each row
 * reflects the stored value rather than its own state. The adapter exists only after
 * onViewCreated, and onResume refreshes it from the current Terminal.
 */
package net.syronix.metatrader5.ui.charts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.ItemClickListener;
import unnamed.ReferralApi;
import unnamed.SettingItem;
import unnamed.SettingsAdapter;

public class ChartSettingsFragment extends BaseToolbarFragment {
    /**
     * Row ids, matched against SettingItem.getId() in the click switch; they must stay distinct,
     * or a tap would run the wrong action.
     */
    private static final int TYPE_LINE_TYPE = 1;
    private static final int TYPE_OHLC_LINE = 2;
    private static final int TYPE_DATA_WINDOW = 3;
    private static final int TYPE_VOLUMES = 4;
    private static final int TYPE_TRADE_LEVELS = 5;
    private static final int TYPE_SEPARATORS = 6;
    private static final int TYPE_ASK_LINE = 7;
    private static final int TYPE_LAST_LINE = 8;
    private static final int TYPE_CHART_COLORS = 9;

    /**
     * Null until onViewCreated runs, which is why onResume checks it before refreshing.
     */
    private SettingsAdapter adapter;

    @Override
    public String getScreenName() {
        return "chart_settings";
    }

    public ChartSettingsFragment() {
        super(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter = new SettingsAdapter());
        adapter.setOnItemClickListener(new ItemClickListener<SettingItem>() {
            @Override
            public void onItemSelected(final SettingItem item) {
                // With no Terminal instance the tap is ignored entirely, including the list
                // refresh below.
                final Terminal terminal = Terminal.peekInstance();
                if (terminal == null) {
                    return;
                }

                // An id not listed here changes nothing and only falls through to the refresh.
                switch (item.getId()) {
                    case TYPE_LINE_TYPE:
                        showLineTypeDialog(requireContext(), terminal);
                        break;
                    case TYPE_OHLC_LINE:
                        toggleOhlc(terminal);
                        break;
                    case TYPE_DATA_WINDOW:
                        toggleDataWindow(terminal);
                        break;
                    case TYPE_VOLUMES:
                        showVolumesDialog(requireContext(), terminal);
                        break;
                    case TYPE_TRADE_LEVELS:
                        toggleTradeLevels(terminal);
                        break;
                    case TYPE_SEPARATORS:
                        toggleSeparators(terminal);
                        break;
                    case TYPE_ASK_LINE:
                        toggleAskLine(terminal);
                        break;
                    case TYPE_LAST_LINE:
                        toggleLastLine(terminal);
                        break;
                    case TYPE_CHART_COLORS:
                        // The colors row opens another destination; the refresh below still runs,
                        // although nothing has changed.
                        NavHostFragment.findNavController(ChartSettingsFragment.this)
                                .navigate(R.id.nav_chart_color_settings, null);
                        break;
                }
                // Rebuilding after each handled tap makes toggle rows show the value just written
                // to the Terminal. For the two dialog rows this runs right after the dialog opens,
                // before any choice, so their callbacks refresh the list again.
                adapter.setItems(buildSettingItems(terminal));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleRes(R.string.menu_settings);
        if (adapter != null) {
            // peekInstance() may return null; buildSettingItems then yields an empty list, which
            // clears the screen.
            adapter.setItems(buildSettingItems(Terminal.peekInstance()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        resetMainActivity();
    }

    /**
     * Builds the rows in a fixed order, each read from the terminal's selected chart. Toggle rows
     * carry the current Boolean flag as their fourth argument, while the dialog and navigation
     * rows pass null there. A null terminal gives an empty list.
     */
    private List<SettingItem> buildSettingItems(Terminal terminal) {
        final List<SettingItem> items = new ArrayList<>();
        if (terminal == null) {
            return items;
        }
        items.add(new SettingItem(TYPE_LINE_TYPE, R.string.chart_line_type,
                getLineTypeName(terminal), null));

        final boolean showOhlc = terminal.historyChartOHLC(terminal.historySelectedChart());
        final String ohlcSummary = getString(R.string.chart_ohlc_summary);
        items.add(new SettingItem(TYPE_OHLC_LINE,
                R.string.chart_show_ohlc, ohlcSummary, showOhlc));

        final boolean dataWindow = terminal.historyChartDataWindow(terminal.historySelectedChart());
        final String dataWindowSummary = getString(R.string.chart_show_datawindow_summary);
        items.add(new SettingItem(TYPE_DATA_WINDOW,
                R.string.chart_show_datawindow, dataWindowSummary, dataWindow));

        items.add(new SettingItem(TYPE_VOLUMES,
                R.string.chart_show_volumes, getVolumesName(terminal), null));

        final boolean tradeLevels = terminal.historyChartTrade(terminal.historySelectedChart());
        final String tradeLevelsSummary = getString(R.string.chart_trade_levels_summary);
        items.add(new SettingItem(TYPE_TRADE_LEVELS,
                R.string.chart_trade_levels, tradeLevelsSummary, tradeLevels));

        final boolean separators = terminal.historyChartSeparator(terminal.historySelectedChart());
        final String separatorsSummary = getString(R.string.chart_separators_summary);
        items.add(new SettingItem(TYPE_SEPARATORS,
                R.string.chart_separators, separatorsSummary, separators));

        final boolean askLine = terminal.historyChartAskLine(terminal.historySelectedChart());
        final String askLineSummary = getString(R.string.show_ask_line);
        items.add(new SettingItem(TYPE_ASK_LINE,
                R.string.ask_line, askLineSummary, askLine));

        final boolean lastLine = terminal.historyChartLastLine(terminal.historySelectedChart());
        final String lastLineSummary = getString(R.string.show_last_line);
        items.add(new SettingItem(TYPE_LAST_LINE,
                R.string.last_line, lastLineSummary, lastLine));

        final String colorSettingsSummary = getString(R.string.chart_color_settings_summary);
        items.add(new SettingItem(TYPE_CHART_COLORS,
                R.string.chart_color_settings, colorSettingsSummary, null));

        return items;
    }

    /**
     * Turns the chart mode index into its label from chart_line_types. An index outside the array
     * gives null instead of throwing; for example, mode 4 with a four-entry array fails the type <
     * 4 test and returns null.
     */
    private String getLineTypeName(Terminal terminal) {
        if (terminal == null) {
            return null;
        }
        final int type = terminal.historyChartMode(terminal.historySelectedChart());
        final String[] types = getResources().getStringArray(R.array.chart_line_types);
        return type >= 0 && type < types.length ? types[type] : null;
    }

    /**
     * Same lookup as getLineTypeName, using the volumes index and the chart_volumes array; an
     * out-of-range index gives null.
     */
    private String getVolumesName(Terminal terminal) {
        if (terminal == null) {
            return null;
        }
        final int type = terminal.historyChartVolumes(terminal.historySelectedChart());
        final String[] types = getResources().getStringArray(R.array.chart_volumes);
        return type >= 0 && type < types.length ? types[type] : null;
    }

    /**
     * Every toggle follows one pattern: read the flag for the selected chart, negate it, write it
     * back to the same chart, record the new value under its own key and publish the redraw event.
     * The caller then refreshes the list.
     */
    private void toggleOhlc(Terminal terminal) {
        if (terminal == null) {
            return;
        }
        // The setter is the two-argument overload of the same method; the one-argument form only
        // reads.
        final boolean show = !terminal.historyChartOHLC(terminal.historySelectedChart());
        terminal.historyChartOHLC(terminal.historySelectedChart(), show);
        ReferralApi.setBoolSetting("chart_ohlc", show);
        // Publishes 1003 after the change, so the chart is drawn again.
        Publisher.publish(1003);
    }

    /**
     * Same pattern as toggleOhlc, for trade levels, recorded under "chart_trade_levels".
     */
    private void toggleTradeLevels(Terminal terminal) {
        if (terminal == null) {
            return;
        }
        final boolean show = !terminal.historyChartTrade(terminal.historySelectedChart());
        terminal.historyChartTrade(terminal.historySelectedChart(), show);
        ReferralApi.setBoolSetting("chart_trade_levels", show);
        Publisher.publish(1003);
    }

    /**
     * Same pattern as toggleOhlc, for separators, recorded under "chart_separator".
     */
    private void toggleSeparators(Terminal terminal) {
        if (terminal == null) {
            return;
        }
        final boolean show = !terminal.historyChartSeparator(terminal.historySelectedChart());
        terminal.historyChartSeparator(terminal.historySelectedChart(), show);
        ReferralApi.setBoolSetting("chart_separator", show);
        Publisher.publish(1003);
    }

    /**
     * Same pattern as toggleOhlc, for the ask line, recorded under "chart_ask_line".
     */
    private void toggleAskLine(Terminal terminal) {
        if (terminal == null) {
            return;
        }
        final boolean show = !terminal.historyChartAskLine(terminal.historySelectedChart());
        terminal.historyChartAskLine(terminal.historySelectedChart(), show);
        ReferralApi.setBoolSetting("chart_ask_line", show);
        Publisher.publish(1003);
    }

    /**
     * Same pattern as toggleOhlc, for the last line, recorded under "chart_last_line".
     */
    private void toggleLastLine(Terminal terminal) {
        if (terminal == null) {
            return;
        }
        final boolean show = !terminal.historyChartLastLine(terminal.historySelectedChart());
        terminal.historyChartLastLine(terminal.historySelectedChart(), show);
        ReferralApi.setBoolSetting("chart_last_line", show);
        Publisher.publish(1003);
    }

    /**
     * Same pattern as toggleOhlc, for the data window, recorded under "chart_data_window".
     */
    private void toggleDataWindow(Terminal terminal) {
        if (terminal == null) {
            return;
        }
        final boolean show = !terminal.historyChartDataWindow(terminal.historySelectedChart());
        terminal.historyChartDataWindow(terminal.historySelectedChart(), show);
        ReferralApi.setBoolSetting("chart_data_window", show);
        Publisher.publish(1003);
    }

    /**
     * Opens a single-choice list of chart_line_types with the current mode checked. This works
     * only if the mode numbers follow the array order, since the same index is used both to check
     * an entry and to store the choice. Picking an entry applies it at once through
     * onLineTypeChosen, without a confirm button.
     */
    private void showLineTypeDialog(Context context, Terminal terminal) {
        if (context == null || terminal == null) {
            return;
        }

        final int type = terminal.historyChartMode(terminal.historySelectedChart());
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.chart_line_type)
                .setSingleChoiceItems(
                        R.array.chart_line_types, type, (dialog, which) -> onLineTypeChosen(terminal, dialog, which));
        // A null listener means Cancel just closes the dialog and keeps the mode.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Like showLineTypeDialog but for volumes: the checked entry is the current volumes index and
     * a pick goes to onVolumesChosen.
     */
    private void showVolumesDialog(Context context, Terminal terminal) {
        if (context == null || terminal == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.chart_show_volumes)
                .setSingleChoiceItems(
                        R.array.chart_volumes,
                        terminal.historyChartVolumes(terminal.historySelectedChart()),
                        (dialog, which) -> onVolumesChosen(terminal, dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Closes the dialog first, then stores the picked index for the selected chart. It records the
     * choice along with this screen's name, publishes the redraw and refreshes the list. Here
     * which is the position in chart_line_types, and it is stored as the mode unchanged.
     */
    private void onLineTypeChosen(Terminal terminal, DialogInterface dialog, int which) {
        dialog.dismiss();
        terminal.historyChartMode(terminal.historySelectedChart(), which);
        ReferralApi.setChartLineType(getScreenName(), which);
        Publisher.publish(1003);
        adapter.setItems(buildSettingItems(terminal));
    }

    /**
     * Mirrors onLineTypeChosen for volumes. It differs only in that ReferralApi.setChartVolumes
     * receives the index without a screen name.
     */
    private void onVolumesChosen(Terminal terminal, DialogInterface dialog, int which) {
        dialog.dismiss();
        terminal.historyChartVolumes(terminal.historySelectedChart(), which);
        ReferralApi.setChartVolumes(which);
        Publisher.publish(1003);
        adapter.setItems(buildSettingItems(terminal));
    }
}
