/*
 * Shows trade history in three tabs, positions at 0, deals at 1 and orders at 2, each with its own
 * list adapter and symbol filter adapter; selectTab swaps both in and refreshes. onViewCreated
 * builds the adapters, shows the tab bar only in the narrow layout, selects the tab from the
 * "CURRENT_TAB" argument and asks the terminal for the current period. Menu items open popups for
 * the period, the symbol filter and, in the narrow layout, the sort order, and choices reach the
 * terminal through tradeHistoryPeriod or tradeHistoryFilter. Between onStart and onStop a
 * Publisher subscription calls refreshHistory, which updates the summary, all three adapters, the
 * menu and the divider.
 */
package net.syronix.metatrader5.ui.history;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Provider;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.ui.MainActivity;
import net.syronix.metatrader5.ui.common.TabBar;
import net.syronix.metatrader5.ui.trade.TradeRecordView;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.ui.Publisher;

import unnamed.AnalyticsEvents;
import unnamed.DealHistoryAdapter;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.HistorySortMenu;
import unnamed.HistoryTabsHolder;
import unnamed.HistoryViewHolder;
import unnamed.ListPopup;
import unnamed.MenuIconProvider;
import unnamed.NavigationController2;
import unnamed.PopupController;
import unnamed.PositionHistoryAdapter;
import unnamed.ReferralApi;
import unnamed.TradeDetailsPopup;
import unnamed.TradeHistoryAdapter;
import unnamed.TradeHistorySymbolAdapter;
import unnamed.TimeUtils;

public class HistoryFragment extends HiltFragmentBase implements
                                                      AdapterView.OnItemClickListener {

    /**
     * Shows the date picker for a custom period.
     */
    NavigationController2 dialogHost;

    /**
     * Places the record details popup in the wide layout.
     */
    PopupController popupPositioner;

    /**
     * A popup is taken from this provider on each record click in the wide layout.
     */
    Provider<TradeDetailsPopup> popupProvider;

    // runtime
    private int currentTab = 0;
    private HistoryViewHolder summary;
    private RecyclerView recyclerView;
    private TradeHistorySymbolAdapter dealsFilter;
    private TradeHistorySymbolAdapter ordersFilter;
    private TradeHistorySymbolAdapter positionsFilter;
    /**
     * Points at whichever of the three filters matches currentTab; stays null until selectTab runs
     * with a terminal present.
     */
    private TradeHistorySymbolAdapter currentFilter;
    private DealHistoryAdapter dealsAdapter;
    private TradeHistoryAdapter ordersAdapter;
    private PositionHistoryAdapter positionsAdapter;
    private HistoryTabsHolder tabHelper;
    /**
     * Holds the chosen period and its start and end times; created on demand if the period menu is
     * opened while it is null.
     */
    private PeriodAdapter historyPeriod;

    /**
     * Constructor.
     */
    public HistoryFragment() {
        super(2, true);
    }


    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.tab_history);
        navigateHome();

        // The subtitle is restored from the tab's filter whenever the fragment starts again.
        if (currentFilter != null) {
            setSubtitle(currentFilter.getSelectedSymbolName());
        }

        // add listeners
        Publisher.subscribe(1027, updateListener);
        // Refreshing here picks up history that changed while stopped, since onStop removes the
        // subscription.
        refreshHistory();
    }

    @Override
    public void onStop() {
        super.onStop();
        Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }

        // remove listeners
        Publisher.unsubscribe(1027, updateListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as 0, the positions tab.
            currentTab = arguments.getInt("CURRENT_TAB");
        }

        TabBar tabs = view.findViewById(R.id.record_history_tabs);

        summary = new HistoryViewHolder(view.getContext(), view);
        tabHelper = new HistoryTabsHolder(view.getContext(), view);

        // create adapters
        dealsAdapter = new DealHistoryAdapter(view.getContext());
        dealsAdapter.setOnRecordClickListener(v -> onRecordClick(v));

        ordersAdapter = new TradeHistoryAdapter(view.getContext());
        ordersAdapter.setOnRecordClickListener(v -> onRecordClick(v));

        positionsAdapter = new PositionHistoryAdapter(view.getContext());
        positionsAdapter.setOnRecordClickListener(v -> onRecordClick(v));

        // create symbols filters
        positionsFilter = new TradeHistorySymbolAdapter(view.getContext(), 0);
        // The second argument of each filter matches the tab index selectTab pairs it with: 0
        // positions, 1 deals, 2 orders.
        dealsFilter = new TradeHistorySymbolAdapter(view.getContext(), 1);
        ordersFilter = new TradeHistorySymbolAdapter(view.getContext(), 2);

        // the tab bar is used only in the narrow layout
        if (!DeviceUtils.isWideLayout()) {

            // disable selection mode
            dealsAdapter.disableSelection();
            // Rows keep no selection in the narrow layout; a tap expands the row in place instead,
            // as onItemClick shows.
            ordersAdapter.disableSelection();
            positionsAdapter.disableSelection();

            tabs.setVisibility(View.VISIBLE);
            tabs.setSelected(currentTab);
            tabs.setOnItemSelected(v -> onTabSelected(tabs, v));

            tabHelper.setCompact();
            summary.setCompact();
        }

        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // No item animator, so adapter updates redraw rows without change animations.
        recyclerView.setItemAnimator(null);

        // Only an initial adapter; selectTab replaces it with the current tab's adapter when a
        // terminal exists.
        recyclerView.setAdapter(dealsAdapter);

        // create period adapter
        historyPeriod = new PeriodAdapter(view.getContext());

        // Applies the tab from the arguments; the period adapter created above is already in place
        // for the period request below, which returns early while it is null.
        selectTab(currentTab);
        // The divider starts hidden; the next refreshHistory sets it from the record count.
        setDividerVisible(false);

        // register analytics event
        AnalyticsEvents.Event.HISTORY.send();

        // request history
        Terminal terminal = Terminal.peekInstance();
        // Nothing is requested when the terminal is missing or the stored period has a zero start
        // or end.
        requestHistoryPeriod(terminal);
    }

    @Override
    public void addMenuItems(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        MenuIconProvider iconProvider = new MenuIconProvider(getContext());
        // The wide layout gets tinted icons and no sort item; the narrow layout adds sort between
        // symbol and period.
        if (DeviceUtils.isWideLayout()) {
            MenuItem menuItem = menu.add(0, R.id.menu_history_symbols, 1, R.string.symbol);
            menuItem.setIcon(iconProvider.tinted(R.drawable.ic_change_symbol, R.color.gray_6));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            menuItem = menu.add(0, R.id.menu_periodicity, 1, R.string.period);
            // Falls back to the day icon while no period adapter exists.
            menuItem.setIcon(iconProvider.tinted(historyPeriod != null ? historyPeriod.getIconResource() : R.drawable.ic_period_day, R.color.gray_6));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            // show loading history animation if history is not ready
            Terminal terminal = Terminal.peekInstance();
            // While history is loading, the period item, the last one added, shows a progress bar
            // in place of its icon.
            if (terminal != null && !terminal.tradeHistoryIsReady()) {
                LayoutInflater inflater1 = getActivity().getLayoutInflater();
                menuItem.setActionView(inflater1.inflate(R.layout.action_progress_bar, null));
            }
        } else {
            MenuItem menuItem = menu.add(0, R.id.menu_history_symbols, 1, R.string.symbol);
            menuItem.setIcon(iconProvider.icon(R.drawable.ic_change_symbol));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            menuItem = menu.add(0, R.id.menu_history_sort, 1, R.string.sort);
            menuItem.setIcon(iconProvider.icon(R.drawable.ic_sort));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            menuItem = menu.add(0, R.id.menu_periodicity, 1, R.string.period);
            menuItem.setIcon(iconProvider.icon(historyPeriod != null ? historyPeriod.getIconResource() : R.drawable.ic_period_day));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            // show loading history animation if history is not ready
            Terminal terminal = Terminal.peekInstance();
            if (terminal != null && !terminal.tradeHistoryIsReady()) {
                LayoutInflater inflater1 = getActivity().getLayoutInflater();
                menuItem.setActionView(inflater1.inflate(R.layout.action_progress_bar, null));
            }
        }
    }

    /**
     * Needs summary, which onViewCreated creates; the summary is filled before the adapters are
     * updated.
     */
    public void refreshHistory() {
        // Fill summary
        summary.update(currentTab, Terminal.peekInstance());

        // Update content
        if (ordersAdapter != null) {
            // All three adapters are updated, not just the visible one, so a later tab switch
            // shows current data.
            ordersAdapter.update();
        }
        if (dealsAdapter != null) {
            dealsAdapter.update();
        }
        if (positionsAdapter != null) {
            positionsAdapter.update();
        }
        updateOptionsMenu();
        updateDividerVisibility();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * Routes an adapter row click into onItemClick with no parent and zero position and id, since
     * onItemClick reads only the view.
     */
    public void onRecordClick(View record) {
        onItemClick(null, record, 0, 0);
    }

    private void requestHistoryPeriod(Terminal terminal) {
        if (terminal == null || historyPeriod == null) {
            return;
        }
        long start = historyPeriod.getStartTime();
        long end = historyPeriod.getEndTime();
        // A zero start or end means no period has been set, so nothing is sent.
        if (start != 0 && end != 0) {
            terminal.tradeHistoryPeriod(historyPeriod.getSelectedIndex(), start, end);
        }
    }

    /**
     * Update historyPeriod and set it in terminal.
     *
     * @param start Start of period in milliseconds;
     * @param end   End of period in milliseconds;
     */
    public void setCustomPeriod(long start, long end) {
        TerminalTrade terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }
        Calendar cal = Calendar.getInstance(requireContext().getResources().getConfiguration().locale);
        // The picker gives the days' midnights in UTC; the negated zone plus DST offset, in ms,
        // moves them to local midnight. At UTC+3 with no DST it is -10,800,000. The end is moved
        // one day (86,400,000 ms) forward so the last picked day is covered.
        int offset = -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
        if (historyPeriod != null) {
            // Period type 4 is the custom range, as in applyHistoryPeriod; the shifted range is
            // stored on the adapter before the terminal is asked.
            historyPeriod.selectPeriod(4, start + offset, end + offset + 86400000L);
        }
        if (terminal.tradeHistoryPeriod(4, start + offset, end + offset + 86400000L)) {
            if (historyPeriod != null) {
                // Only when the terminal accepts the period does the adapter get the unshifted
                // picker range and updateOptionsMenu run.
                historyPeriod.setRange(start, end);
            }
            updateOptionsMenu();
        }
    }

    private void onTabSelected(TabBar bar, View view) {
        int position = bar.getSelected();
        selectTab(position);
    }

    private void reloadCurrentTab() {
        selectTab(currentTab);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        refreshHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (view == null) {
            return;
        }
        if (DeviceUtils.isWideLayout()) {
            // The record is the row's tag; a row without one is ignored.
            Object record = view.getTag();
            if (record == null) {
                return;
            }

            TradeDetailsPopup popup = popupProvider.get();
            if (record instanceof HistoryPosition) {
                popup.showHistory((HistoryPosition) record);
            } else if (record instanceof TradeDeal) {
                popup.showDeal((TradeDeal) record, true);
            } else if (record instanceof TradeOrder) {
                popup.showOrder((TradeOrder) record, true);
            }

            // show popup
            MainActivity activity = (MainActivity) getActivity();

            View popupContent = popup.getContentView();
            if (activity == null || popupContent == null) {
                return;
            }
            // The popup is centred on the row and raised above it: a 600 px row and a 200 px popup
            // give x = 300 − 100 = 200, and a 150 px popup over an 80 px row gives y = −230.
            int x = view.getWidth() / 2 - popupContent.getMeasuredWidth() / 2;
            int y = -popupContent.getMeasuredHeight() - view.getMeasuredHeight();
            popupPositioner.showPopup(popup, view, x, y);
        } else {
            // The narrow layout shows details by expanding the row in place.
            if (view instanceof TradeRecordView) {
                TradeRecordView record = (TradeRecordView) view;
                record.toggleExpanded();
            }
        }
    }

    public void updateSubtitle() {
        // In the wide layout the subtitle is left as it is.
        if (DeviceUtils.isWideLayout()) {
            return;
        }
        if (currentFilter == null) {
            setSubtitle(null);
            return;
        }
        setSubtitle(currentFilter.getSelectedSymbolName());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Activity activity = getActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.menu_periodicity: {
                View viewAnchor = activity.findViewById(R.id.menu_periodicity);

                // show popup menu
                ListPopup popup = new ListPopup(getActivity());
                // Created here if the menu is opened before onViewCreated made it.
                if (historyPeriod == null) {
                    historyPeriod = new PeriodAdapter(activity);
                }
                popup.setAdapter(historyPeriod);
                popup.setListener(position -> onPeriodicitySelected(position));

                showPopupAt(popup, viewAnchor);
            }
            // Only the period item reports the event as handled; the symbol and sort items still
            // pass it to super after showing their popups.
            return true;
            case R.id.menu_history_symbols: {
                // find the view
                int id = R.id.menu_history_symbols;
                View viewAnchor = activity.findViewById(id);

                // show popup menu
                ListPopup popup = new ListPopup(activity);
                if (currentFilter != null) {
                    // The filter adapter is told its data changed so the popup re-reads its rows.
                    currentFilter.notifyDataSetChanged();
                }
                // May be null if no tab has been selected while a terminal was present.
                popup.setAdapter(currentFilter);
                popup.setListener(pos -> onFilterSelected(pos));

                showPopupAt(popup, viewAnchor);
            }
            return super.onOptionsItemSelected(item);
            case R.id.menu_history_sort:
                showSortMenu(activity);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onPeriodicitySelected(int pos) {
        // The period is applied before logging; only the preset positions 0 to 3 are logged here,
        // and the custom range is logged in onCustomRangeSelected once the picker is confirmed.
        applyHistoryPeriod(pos);

        switch (pos) {
            case 0:
                // today
                ReferralApi.logSilentSetting("history_period", "today", null);
                break;
            case 1:
                // week
                ReferralApi.logSilentSetting("history_period", "week", null);
                break;
            case 2:
                // month
                ReferralApi.logSilentSetting("history_period", "month", null);
                break;
            case 3:
                // three months
                ReferralApi.logSilentSetting("history_period", "3month", null);
                break;
        }
    }

    private void onFilterSelected(int pos) {
        if (currentFilter == null) {
            return;
        }
        currentFilter.selectPosition(pos);
        // Items are symbol names; the empty string means all symbols, as the subtitle in
        // applySymbolFilter shows.
        String filter = (String) currentFilter.getItem(pos);

        if (filter == null) {
            // A position with no item falls back to all symbols and is written to the journal.
            filter = "";
            Journal.add("History Filter", "Can't get filter by position: " + pos + ". Total items: " + currentFilter.getCount());
        }
        applySymbolFilter(filter);
    }

    private void onCustomRangeSelected(Pair<Long, Long> selection) {
        // Receives the picker's confirmed range as start and end in ms.
        setCustomPeriod(selection.first, selection.second);
        ReferralApi.logSilentSetting("history_period", "custom", null);
    }

    /**
     * Apply history period.
     */
    private void applyHistoryPeriod(int pos) {
        TerminalTrade terminal = Terminal.peekInstance();
        // The adapter position becomes a period type; type 4 opens the date picker instead of
        // applying a preset.
        int period = PeriodAdapter.toPeriodType(pos);
        Activity activity = getActivity();
        if (terminal == null || historyPeriod == null || activity == null) {
            return;
        }
        // Presets run from the period start computed from the current time up to now, both shifted
        // by TimeUtils.offset() before going to the adapter and the terminal.
        if (period != 4) {
            long current = TimeUtils.currentTime();
            long since = TimeUtils.periodStart(period, current);
            since += TimeUtils.offset();
            current += TimeUtils.offset();
            historyPeriod.selectPeriod(pos, since, current);
            terminal.tradeHistoryPeriod(period, since, current);
            updateOptionsMenu();
        } else {
            // The custom period opens a range picker built on HistoryCalendarDatePicker, limited
            // to past days and opened on the stored range if there is one.
            List<CalendarConstraints.DateValidator> validators = new ArrayList<>();

            // Add records only back in time (including today)
            validators.add(DateValidatorPointForward.from(0));
            // Together with the forward check from the epoch, allOf limits picks to days up to
            // today, so no future day can be chosen.
            validators.add(DateValidatorPointBackward.now());

            // Create Constraints and build the DatePicker
            CalendarConstraints dateConstraints = new CalendarConstraints.Builder()
                    .setValidator(CompositeDateValidator.allOf(validators))
                    .build();

            // build builder
            MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.customDatePicker(new HistoryCalendarDatePicker())
                    .setCalendarConstraints(dateConstraints)
                    .setTheme(R.style.MaterialCalendarTheme);

            // set previous selection
            if (historyPeriod.getStartTime() != 0 && historyPeriod.getEndTime() != 0) {
                // Reopens the picker on the previous range only when both stored times are
                // non-zero.
                builder.setSelection(new Pair<>(historyPeriod.getStartTime(), historyPeriod.getEndTime()));
            }

            MaterialDatePicker picker = builder.build();

            // connect listener
            picker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>) this::onCustomRangeSelected);

            // Show the date picker
            dialogHost.showDialog(picker);
        }
    }

    private void applySymbolFilter(@Nullable String filter) {
        if (filter == null) {
            filter = "";
        }
        TerminalTrade terminal = Terminal.peekInstance();
        if (terminal != null) {
            // The filter is sent for the current tab only.
            terminal.tradeHistoryFilter(currentTab, filter);
        }
        // Without an activity the subtitle, tab and menu are left as they are.
        if (getActivity() == null) {
            return;
        }

        // set subtitle
        setSubtitle(filter.length() == 0 ? getResources().getString(R.string.all_symbols) : filter);

        // select current tab
        selectTab(currentTab);
        updateOptionsMenu();
    }

    public void selectTab(int tab) {
        // remember the selected tab
        currentTab = tab;

        // currentTab is already stored, so with no terminal or an index outside 0 to 2 only it
        // changes; adapter and filter stay as before.
        Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }

        // Each tab pairs its filter, an adapter history type equal to the tab index, and the
        // adapter shown in the list.
        switch (currentTab) {
            case 0:
                currentFilter = positionsFilter;
                positionsAdapter.setHistoryType(0);
                recyclerView.setAdapter(positionsAdapter);
                break;
            case 1:
                currentFilter = dealsFilter;
                dealsAdapter.setHistoryType(1);
                recyclerView.setAdapter(dealsAdapter);
                break;
            case 2:
                currentFilter = ordersFilter;
                ordersAdapter.setHistoryType(2);
                recyclerView.setAdapter(ordersAdapter);
                break;
            default:
                return;
        }
        updateSubtitle();
        refreshHistory();
    }

    private void setDividerVisible(boolean visible) {
        View view = getView();
        if (view == null) {
            return;
        }
        View divider = view.findViewById(R.id.divider);
        if (divider == null) {
            return;
        }
        // The divider is visible only in the wide layout and if there is more than one record
        if (DeviceUtils.isWideLayout() && visible) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    private void showSortMenu(Activity activity) {
        View viewAnchor = activity.findViewById(R.id.menu_history_sort);
        HistorySortMenu sortMenu = new HistorySortMenu(activity);
        // The sort menu gets the current tab, and a sort change runs reloadCurrentTab, which
        // selects the same tab again to reload the list.
        sortMenu.setTab(currentTab);

        // set the listener to handle sort menu item selection
        sortMenu.setOnSortChanged(this::reloadCurrentTab);

        // show menu popup itself
        sortMenu.show(viewAnchor);
    }

    // Enable/disable the Divider
    private void updateDividerVisibility() {
        if (getView() == null) {
            return;
        }
        // The divider asks for more than one record in the current tab's adapter, and
        // setDividerVisible further limits it to the wide layout.
        switch (currentTab) {
            case 0:
                setDividerVisible(positionsAdapter.getItemCount() > 1);
                break;
            case 1:
                setDividerVisible(dealsAdapter.getItemCount() > 1);
                break;
            case 2:
                setDividerVisible(ordersAdapter.getItemCount() > 1);
                break;
        }
        // Update Tab Bar
        if (DeviceUtils.isWideLayout()) {
            // The wide layout marks the tab through tabHelper rather than the tab bar.
            tabHelper.selectTab(currentTab);
        }
    }

    /**
     * Event id, account and payload are ignored; any event on the subscribed channel triggers a
     * full refresh. updateListener is one field, so onStart and onStop subscribe and remove the
     * same object.
     */
    private void onPublisherEvent(int id, int accountId, Object object) {
        refreshHistory();
    }

    // listeners
    private final EventListener updateListener = (id, accountId, object) -> onPublisherEvent(id, accountId, object);
}
