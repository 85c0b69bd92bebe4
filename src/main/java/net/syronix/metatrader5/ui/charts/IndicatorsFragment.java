/*
 * Lists the indicators of one chart in an expandable list, with one group per chart window; the
 * main window's first entry is left out. The windows are loaded from the terminal history into a
 * list that the adapter shares, so refilling that list and notifying the adapter refreshes the
 * view. Tapping an indicator opens its parameters; in edit mode it instead toggles the indicator's
 * id in the selection that deleteSelected deletes. Each group's add button navigates to the add
 * screen. While started, the fragment listens to a terminal event and reloads the windows when it
 * fires.
 */
package net.syronix.metatrader5.ui.charts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.ChartWindowInfo;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.BundleArgs;
import unnamed.ChartPreferences;
import unnamed.EventListener;
import unnamed.IndicatorArguments;
import unnamed.NavigationController2;
import unnamed.PeriodFormatter;
import unnamed.ReferralApi;
import unnamed.ToolbarHelper;

public class IndicatorsFragment
	extends ChartBaseFragment
	implements
	View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	NavigationController2 helper;


	private IndicatorsFragment.IndicatorsAdapter windowsAdapter;
	private List<ChartWindowInfo> chartWindows;
	private Toolbar toolbar;
	private int chartId;

	public IndicatorsFragment() {
		super(2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_indicators, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Titles the screen with the chart's symbol and period, joined by a comma, when the
		// history knows the chart.
		final TerminalHistory history = Terminal.peekInstance();
		if (history != null) {
			String symbol = history.historyChartSymbol(chartId);
			if (symbol != null) {
				final StringBuilder caption = new StringBuilder(symbol);
				caption.append(", ");
				PeriodFormatter.appendPeriod(caption, history.historyChartPeriod(chartId));
				setTitle2(getString(R.string.indicators_on, caption.toString()));
			}
		}

		// Must stay paired with the unsubscribe in onStop, or the listener keeps firing into a stopped
		// fragment.
		Publisher.subscribe(1022, terminalListener);

		refreshToolbar();
		// When the windows, the view or the list is missing, the early returns below also skip
		// registering the toolbar menu provider.
		if (chartWindows == null) {
			return;
		}

		final View view = getView();
		if (view == null) {
			return;
		}

		final ExpandableListView indicatorsLists = view.findViewById(R.id.chart_windows);
		if (indicatorsLists == null) {
			return;
		}

		final int groupCount = chartWindows.size();
		// Every window group starts expanded.
		for (int i = 0; i < groupCount; i++) {
			indicatorsLists.expandGroup(i);
		}

		if (toolbar != null) {
			toolbar.addMenuProvider(toolbarMenuListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		Publisher.unsubscribe(1022, terminalListener);

		if (toolbar != null) {
			toolbar.removeMenuProvider(toolbarMenuListener);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The chart id comes from the fragment arguments and is used by every terminal query and
		// navigation below.
		final ChartPreferences pref = new ChartPreferences(getArguments());

		chartId = pref.getChartId();
		toolbar = ToolbarHelper.findToolbar(this);

		TerminalHistory history = Terminal.peekInstance();
		if (history == null) {
			return;
		}

		// The same list object is reused, so the adapter created below and later reloads share it.
		if (chartWindows == null) {
			chartWindows = new ArrayList<>();
		}
		chartWindows.clear();
		// If the windows cannot be read, the adapter is never created, and every handler that
		// checks windowsAdapter does nothing.
		if (!history.historyChartWindows(chartId, chartWindows)) {
			return;
		}

		final ExpandableListView listView = view.findViewById(R.id.chart_windows);
		windowsAdapter = new IndicatorsFragment.IndicatorsAdapter(view.getContext(), chartWindows);

		if (listView != null) {
			listView.setAdapter(windowsAdapter);
			listView.setOnGroupClickListener(this);
			listView.setOnChildClickListener(this);
			listView.setOnCreateContextMenuListener(this);
		}
	}

	@Override
	protected boolean setEditMode(boolean enabled) {

		// Only when the base class accepts the change is the selection cleared and the list
		// redrawn, to show or hide the checkboxes.
		if (!super.setEditMode(enabled)) {
			return false;
		}

		selectedIds.clear();

		if (windowsAdapter != null) {
			windowsAdapter.notifyDataSetChanged();
		}

		return true;
	}

	@Override
	protected boolean clearSelection() {
		if (toolbar != null) {
			// Rebuilds the toolbar menu so its items match the cleared selection.
			toolbar.invalidateMenu();
		}

		return super.clearSelection();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_delete:
				deleteSelected();
				break;
			case R.id.button_cancel:
				cancelEditMode();
				break;
			default:
				// Any other view is an add button whose tag holds the window index set in
				// getGroupView.
				Integer windowIndex = (Integer) v.getTag();
				if (windowIndex == null) {
					return;
				}

				addIndicator(windowIndex);
				break;
		}
	}

	@Override
	public boolean onChildClick(
		ExpandableListView parent,
		View v,
		int groupPosition,
		int childPosition,
		long id) {

		if (windowsAdapter == null) {
			return false;
		}

		// In edit mode a tap toggles the indicator's id. Otherwise the parameters screen gets the
		// index into the window's indicator array, which in the main window is one past the row:
		// row 0 there opens indicator 1.
		if (isEditMode()) {
			toggleSelection(windowsAdapter.getChildId(groupPosition, childPosition));
			windowsAdapter.notifyDataSetChanged();
		} else {
			openIndicatorParams(
				windowsAdapter.getChild(groupPosition, childPosition).toString(),
				groupPosition,
				groupPosition == 0 ? childPosition + 1 : childPosition
			);
		}

		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (parent != null) {
			// Consuming the click keeps the group expanded, so groups cannot be collapsed by
			// tapping.
			parent.expandGroup(groupPosition);
		}

		return true;
	}


	@Override
	protected boolean hasUnselected() {
		if (windowsAdapter == null) {
			return true;
		}

		// Counts the indicator rows in all groups; when that equals the selection size, everything
		// is selected.
		final int groupCount = windowsAdapter.getGroupCount();
		int childCount = 0;
		for (int i = 0; i < groupCount; i++) {
			childCount += windowsAdapter.getChildrenCount(i);
		}

		return childCount != selectedIds.size();
	}

	@Override
	protected void toggleSelectAll() {
		if (windowsAdapter == null) {
			return;
		}

		// When every row is selected the selection is cleared; otherwise every row's id is added.
		if (!hasUnselected()) {
			selectedIds.clear();
		} else {
			for (int i = windowsAdapter.getGroupCount() - 1; i >= 0; i--) {
				for (int j = windowsAdapter.getChildrenCount(i) - 1; j >= 0; j--) {
					selectedIds.add(windowsAdapter.getChildId(i, j));
				}
			}
		}

		windowsAdapter.notifyDataSetChanged();
	}

	@Override
	public void deleteSelected() {
		if (windowsAdapter == null) {
			return;
		}

		// Deletes from the last group and last row backwards, because each deletion reloads the
		// windows; removing later entries first leaves the positions and ids of earlier ones
		// unchanged.
		for (int i = windowsAdapter.getGroupCount() - 1; i >= 0; i--) {
			for (int j = windowsAdapter.getChildrenCount(i) - 1; j >= 0; j--) {

				// The child is read before deleting, so its name can still be reported.
				final Object childItem = windowsAdapter.getChild(i, j);
				if (selectedIds.contains(windowsAdapter.getChildId(i, j))) {
					ReferralApi.reportIndicatorDelete(childItem.toString());
					// The main window's rows are one behind their index in the indicator array.
					if (i == 0) {
						deleteIndicator(i, j + 1);
					} else {
						deleteIndicator(i, j);
					}
				}
			}
		}

		selectedIds.clear();

		// Notify subscribers that the chart's indicators changed.
		Publisher.publish(1003);
	}

	private void addIndicator(int windowIndex) {
		Bundle args = new Bundle();
		args.putInt("window", windowIndex);
		args.putInt("chart", chartId);

		// Opens the add screen with the target window and the chart id as arguments.
		NavHostFragment.findNavController(this).navigate(R.id.nav_indicator_add, args);
	}

	private void deleteIndicator(int windowIndex, int indicatorIndex) {
		final Terminal terminal = Terminal.peekInstance();
		if (terminal == null) {
			return;
		}

		terminal.historyIndicatorDelete(
			chartId,
			windowIndex,
			indicatorIndex
		);

		// Reloads the windows, so the adapter reflects this deletion before the next one runs.
		refreshChartWindows(terminal);
	}

	private void openIndicatorParams(String name, int windowIndex, int indicatorIndex) {

		// Negative indexes are ignored.
		if (windowIndex < 0 || indicatorIndex < 0) {
			return;
		}

		final BundleArgs args = new IndicatorArguments(name, windowIndex, chartId, indicatorIndex);
		NavHostFragment.findNavController(this).navigate(R.id.nav_indicator_params, args.toBundle());
	}

	public void refreshChartWindows(Terminal terminal) {
		View view = getView();
		if (terminal == null || view == null) {
			return;
		}

		// The group count before reloading marks where new windows begin: with 2 groups before and
		// 3 after, only group 2 is expanded.
		final int groupCount = windowsAdapter.getGroupCount();

		// Refills the list that the adapter shares.
		chartWindows.clear();
		terminal.historyChartWindows(chartId, chartWindows);

		if (windowsAdapter != null) {
			windowsAdapter.notifyDataSetChanged();

			final ExpandableListView windowsList = view.findViewById(R.id.chart_windows);
			if (windowsList != null) {
				int i = groupCount;
				while (i < windowsAdapter.getGroupCount()) {
					windowsList.expandGroup(i++);
				}
			}
		}
	}

	/**
	 * Adapts the shared window list: each window is a group, and its indicator names are the
	 * children.
	 */
	private class IndicatorsAdapter extends BaseExpandableListAdapter {
		private final List<ChartWindowInfo> windows;
		private final LayoutInflater inflater;

		public IndicatorsAdapter(Context context, List<ChartWindowInfo> windows) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.windows = windows;
		}

		@Override
		public int getGroupCount() {
			return windows.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 for a missing window or indicator array. The main window shows one row
			// fewer than its entries, so 3 entries give 2 rows.
			if (windows == null ||
				windows.isEmpty() ||
				groupPosition >= windows.size()) {
				return 0;
			}

			final ChartWindowInfo window = windows.get(groupPosition);
			if (window == null || window.indicators == null) {
				return 0;
			}

			// The first entry of the main window is not listed.
			return groupPosition == 0
				? window.indicators.length - 1
				: window.indicators.length;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return windows.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (groupPosition == 0) {
				// Skips the hidden first entry of the main window.
				childPosition++;
			}

			return windows.get(groupPosition).indicators[childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Builds the id from the group and the array index: group 0 row 0 gives 1001, group 2
			// row 3 gives 3003; ids stay distinct while a window has fewer than 1000 entries.
			return 1000L * (groupPosition + 1) + (groupPosition == 0 ? childPosition + 1 : childPosition);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
		                         ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.record_main_indicator, parent, false);
			}

			// Checkboxes show only in edit mode, checked when this id is in the selection.
			final long indicatorId = getChildId(groupPosition, childPosition);
			final CheckBox deleteCheckbox = convertView.findViewById(R.id.delete_checkbox);
			if (deleteCheckbox != null) {
				if (!isEditMode()) {
					deleteCheckbox.setVisibility(View.GONE);
				} else {
					deleteCheckbox.setVisibility(View.VISIBLE);
					deleteCheckbox.setChecked(selectedIds.contains(indicatorId));
				}
			}

			final TextView name = convertView.findViewById(R.id.name);
			if (name != null) {
				int nameIndex = groupPosition == 0 ? 1 + childPosition : childPosition;
				name.setText(windows.get(groupPosition).indicators[nameIndex]);
			}

			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			if (groupPosition == windows.size()) {
				return inflater.inflate(R.layout.record_chart_hint, parent, false);
			}

			// Group rows are inflated fresh on each call.
			convertView = inflater.inflate(R.layout.record_chart_window, parent, false);

			final TextView title = convertView.findViewById(R.id.window_name);
			if (title != null) {
				final Context context = inflater.getContext();
				// Group 0 is named as the main chart; other groups are numbered by their group
				// position, and the name is shown in upper case.
				String windowName = groupPosition == 0
					? context.getString(R.string.main_chart)
					: context.getString(R.string.indicator_window, groupPosition);
				title.setText(windowName.toUpperCase());
			}

			final View addIndicatorButtom = convertView.findViewById(R.id.add_indicator);
			if (addIndicatorButtom != null) {
				// The tag carries the window index that onClick passes to addIndicator.
				addIndicatorButtom.setTag(groupPosition);
				addIndicatorButtom.setOnClickListener(IndicatorsFragment.this);
			}

			// The first group has no divider.
			if (groupPosition == 0) {
				View divider = convertView.findViewById(R.id.divider);
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Forwards the toolbar's menu creation and item selection to the fragment's own handlers;
	 * added in onStart and removed in onStop.
	 */
	private final MenuProvider toolbarMenuListener = new MenuProvider() {
		@Override
		public void onCreateMenu(Menu menu, MenuInflater inflater) {
			IndicatorsFragment.this.onCreateToolbarMenu(menu, inflater);
		}

		@Override
		public boolean onMenuItemSelected(MenuItem menuItem) {
			return IndicatorsFragment.this.onOptionsItemSelected(menuItem);
		}

		@Override
		public void onPrepareMenu(Menu menu) {
			MenuProvider.super.onPrepareMenu(menu);
		}

		@Override
		public void onMenuClosed(Menu menu) {
			MenuProvider.super.onMenuClosed(menu);
		}
	};

	/**
	 * When the subscribed terminal event fires, redraws the list and reloads the windows, but only
	 * once the adapter exists.
	 */
	private final EventListener terminalListener = new EventListener() {
		@Override
		public void onEvent(int event, int param, Object object) {
			if (windowsAdapter != null) {
				windowsAdapter.notifyDataSetChanged();
				refreshChartWindows(Terminal.peekInstance());
			}
		}
	};
}
