/*
 * Shows a popup list for a group of chart windows: a header row, a row that adds a chart, one row
 * per chart with a delete checkbox and drag handle, then rows that switch the group's layout mode.
 * Tapping a chart row flips its checkbox, whose listener updates that row's checked flag and the
 * count of selected charts, and that count enables or disables the remove button. The remove
 * button removes the checked charts from the group unless every chart is checked. Drags on the
 * list reorder chart rows or move charts in the group. The chart count is captured in the
 * constructor before the adapter is built, because the adapter builds its rows from it.
 */
package net.syronix.metatrader5.ui.charts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syronix.common.ui.RoundedBackgroundDrawable;
import net.syronix.metatrader5.ui.widgets.OrderEditList;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

import unnamed.DeviceUtils;
import unnamed.MenuIconProvider;

class ChartLayoutsPopup
	extends PopupWindow
	implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Stays null when the constructor returns early; getItem then throws and isLandscape reports
	 * portrait.
	 */
	private Context context;

	private ChartsMdiGroup mdiGroup = null;
	private LayoutAdapter adapter;

	private boolean canCreateWindow = false;
	/**
	 * Number of charts when the popup was built. The adapter's rows and the clamping in shift use
	 * this snapshot, while isChartItem and onClick read the group's live child count.
	 */
	private int chartCount = 0;
	/**
	 * Number of charts currently checked, kept in step with the checked flags by toggleLayoutItem.
	 */
	private int selectedCount = 0;

	private View removeButton = null;
	private View removeLabel = null;

	ChartLayoutsPopup(Context context, ChartsMdiGroup group, boolean canCreate) {

		super(context);

		// With a missing group or context the popup gets no content view, and mdiGroup stays null,
		// so onItemClick ignores taps.
		if (group == null || context == null) {
			return;
		}

		this.context = context;
		this.mdiGroup = group;
		this.chartCount = group.getChildCount();
		this.canCreateWindow = canCreate;

		final View content = View.inflate(context, R.layout.popup_chart_layouts, null);

		adapter = new LayoutAdapter();

		removeLabel = content.findViewById(R.id.text_remove);

		removeButton = content.findViewById(R.id.button_remove);
		if (removeButton != null) {
			removeButton.setVisibility(View.VISIBLE);
			removeButton.setOnClickListener(this);
		}
		// Starts disabled because no chart is checked yet.
		updateRemoveButton(false);

		final OrderEditList list = content.findViewById(R.id.layouts);
		if (list != null) {
			// Rows are dragged by their drag_icon view; the adapter implements
			// OrderEditList.DragListener for the move and shift callbacks.
			list.setDragMarkId(R.id.drag_icon);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}

		setContentView(content);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.Animations_PopDownMenu_Right);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Fallback width in raw pixels, replaced below by 300dp when resources are available.
		setWidth(300);

		final Resources resources = context.getResources();
		if (resources != null) {
			setBackgroundDrawable(
				new RoundedBackgroundDrawable(
					resources,
					0,
					DeviceUtils.dpToPx(4.0f),
					DeviceUtils.dpToPx(10.0f),
					DeviceUtils.dpToPx(10.0f)
				)
			);

			final float scale = resources.getDisplayMetrics().density;
			// Converts 300dp to pixels, rounded to the nearest: at density 2.0 this is 600.5, cast
			// to 600; at 1.5 it is 450.
			setWidth((int) (300 * scale + 0.5f));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header row, and tapping it does nothing.
		if (mdiGroup == null || position == 0) {
			return;
		}

		// The new-window row always closes the popup, and it adds a chart only when creation is
		// allowed.
		if (position == 1) {
			if (canCreateWindow) {
				mdiGroup.addChart();
			}

			dismiss();
			return;
		}

		if (isChartItem(position)) {
			// Flipping the checkbox fires the listener set in getView, which updates the checked
			// flag and the remove button.
			final CheckBox deleteCheckbox = view.findViewById(R.id.delete_checkbox);
			if (deleteCheckbox != null) {
				deleteCheckbox.setChecked(!deleteCheckbox.isChecked());
			}

			return;
		}

		// Layout rows follow the header, the new-window row and one row per chart; with 3 charts,
		// positions 5, 6 and 7 give indexes 0, 1 and 2.
		int layoutIndex = position - (2 + mdiGroup.getChildCount());
		switch (layoutIndex) {
			case 0:
			case 1:
				// XOR of orientation, tapped row and tablet: on a portrait phone the first row
				// gives false ^ true ^ false = true and mode 0, in landscape it gives mode 1, and
				// a tablet inverts both.
				final boolean isHoriz = isLandscape() ^ (layoutIndex == 0) ^ DeviceUtils.isTablet();
				if (isHoriz) {
					mdiGroup.setChartLayoutMode(0);
				} else {
					mdiGroup.setChartLayoutMode(1);
				}

				dismiss();
				break;

			case 2:
				mdiGroup.setChartLayoutMode(2);
				dismiss();
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.button_remove) {
			return;
		}

		List<Integer> chartsToRemove = new ArrayList<>();

		// Walks the live children and reads the matching adapter row at i + 2. Chart ids are
		// collected first, so no removal happens while indexes are still being read.
		for (int i = 0; i < mdiGroup.getChildCount(); i++) {
			if (!isChartItem(i + 2)) {
				continue;
			}

			final LayoutAdapter.ChartLayoutItem item = (LayoutAdapter.ChartLayoutItem) adapter.getItem(i + 2);
			final ChartView mdiTab = (ChartView) mdiGroup.getChildAt(i);
			if (item == null || !item.checked || mdiTab == null) {
				continue;
			}

			chartsToRemove.add(mdiTab.getChartId());
		}

		// If every chart is checked nothing is removed, so the group keeps at least one chart; the
		// popup closes either way.
		if (chartsToRemove.size() != mdiGroup.getChildCount()) {
			for (Integer id : chartsToRemove) {
				mdiGroup.removeChart(id);
			}
		}

		dismiss();
	}

	/**
	 * Called from a chart row's checkbox listener. Flips that row's checked flag, keeps
	 * selectedCount in step and recomputes whether removal is allowed.
	 */
	private void toggleLayoutItem(int position) {
		if (!isChartItem(position)) {
			// A position that is not a chart row by the live count, but still lies within the
			// count captured at construction, is ignored.
			if (position > 2 && (position - 2) < chartCount) {
				return;
			}
		}

		final LayoutAdapter.ChartLayoutItem item = (LayoutAdapter.ChartLayoutItem) adapter.getItem(position);
		if (item == null) {
			return;
		}

		item.checked = !item.checked;
		if (item.checked) {
			selectedCount++;
		} else {
			selectedCount--;
		}

		// Removal is allowed only when there is more than one chart and the selection is neither
		// empty nor all of them: with 3 charts, 2 checked enables it and 3 checked disables it.
		updateRemoveButton(mdiGroup.getChildCount() > 1 && selectedCount > 0 && mdiGroup.getChildCount() != selectedCount);
	}

	/**
	 * Enables or disables the remove button and shows its label at full or half opacity; does
	 * nothing if the layout has no remove button.
	 */
	private void updateRemoveButton(boolean canDelete) {
		if (removeButton == null) {
			return;
		}

		if (canDelete) {
			removeButton.setEnabled(true);
			if (removeLabel != null) {
				removeLabel.setAlpha(1);
			}
		} else {
			removeButton.setEnabled(false);
			if (removeLabel != null) {
				removeLabel.setAlpha(0.5f);
			}
		}
	}

	/**
	 * Chart rows occupy positions 2 through childCount + 1 by the group's current child count;
	 * with 3 charts these are positions 2, 3 and 4.
	 */
	private boolean isChartItem(int position) {
		return position > 1 && position <= mdiGroup.getChildCount() + 1;
	}

	/**
	 * Reports portrait when there is no context, or when reading the configuration throws
	 * IllegalStateException, which is logged.
	 */
	private boolean isLandscape() {
		try {
			return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		} catch (IllegalStateException exception) {
			Journal.add("Charts", "get screen orientation failed [" + exception.getMessage() + "]");
			return false;
		}
	}

	/**
	 * Holds one item per list row in display order and applies drag results reported by
	 * OrderEditList.
	 */
	private class LayoutAdapter
		extends BaseAdapter
		implements OrderEditList.DragListener {

		final private List<ChartLayoutItem> items = new ArrayList<>();

		private LayoutAdapter() {

			// The first two items lead the list, and the last three follow the chart rows.
			final ChartLayoutItem[] defaultItems = new ChartLayoutItem[] {
				new ChartLayoutItem(0, R.string.tab_charts),
				new ChartLayoutItem(R.drawable.ic_add, R.string.chart_new_window),
				new ChartLayoutItem(R.drawable.ic_layout_horizontal, R.string.chart_layout_horizontal),
				new ChartLayoutItem(R.drawable.ic_layout_vertical, R.string.chart_layout_vertical),
				new ChartLayoutItem(R.drawable.ic_layout_table, R.string.chart_layout_table),
			};

			items.add(defaultItems[0]);
			items.add(defaultItems[1]);

			// Charts are listed in the group's child order; a null child gets no row, which shifts
			// the rows after it.
			for (int i = 0; i < chartCount; i++) {
				final ChartView chartsTab = (ChartView) mdiGroup.getChildAt(i);
				if (chartsTab == null) {
					continue;
				}

				items.add(new ChartLayoutItem(chartsTab.getTitle(), 0, 0));
			}

			items.addAll(Arrays.asList(defaultItems).subList(2, 5));
		}

		@Override
		public void move(int fromPos, int toPos) {

			// Reorders rows only, and only among chart rows; move leaves the group unchanged,
			// while shift calls moveChart on it.
			if (isChartItem(fromPos) && isChartItem(toPos)) {

				final ChartLayoutItem moving = (ChartLayoutItem) getItem(fromPos);
				if (moving != null) {
					items.remove(fromPos);
					items.add(toPos, moving);
				}

				notifyDataSetChanged();
			}
		}

		@Override
		public void shift(int fromPosition, int offset) {
			// Converts the row to a chart index, adds the offset and clamps to 0..chartCount - 1:
			// with 4 charts, row 3 (chart 1) shifted by 5 gives 6, clamped to 3; shifted by -3 it
			// gives -2, which becomes 0.
			final int newPosition = offset + (fromPosition - 2);
			final int resultPosition;
			if (newPosition < 1) {
				resultPosition = 0;
			} else if (newPosition >= chartCount) {
				resultPosition = chartCount - 1;
			} else {
				resultPosition = newPosition;
			}

			// The group is asked to move a chart only when the target index differs from the
			// source.
			if ((fromPosition - 2) != resultPosition) {
				mdiGroup.moveChart(fromPosition - 2, resultPosition);
			}

			notifyDataSetChanged();
		}

		public int getCount() {
			// With fewer than 2 charts only the header, new-window and chart rows are counted, so
			// no layout rows appear. With exactly 2 charts the count is 6, which leaves out the
			// last (table) row. With more than 2, every item is shown.
			if (chartCount < 2) {
				return 2 + chartCount;
			} else if (chartCount > 2) {
				return items.size();
			} else {
				return 4 + chartCount;
			}
		}

		public Object getItem(int position) {
			// Throws for a negative position, a position past the count, or a popup without
			// context.
			if (position < 0 || position > getCount() || context == null) {
				throw new IllegalArgumentException();
			}

			return items.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call instead of reusing convertView.
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.record_chart_layout, parent, false);
			if (convertView == null) {
				return null;
			}

			final ChartLayoutItem item = (ChartLayoutItem) getItem(position);
			if (item == null) {
				return null;
			}

			final TextView title = convertView.findViewById(R.id.title);
			final ImageButton icon = convertView.findViewById(R.id.icon);
			final CheckBox deleteItem = convertView.findViewById(R.id.delete_checkbox);
			final View dragHandle = convertView.findViewById(R.id.drag_icon);

			if (title == null) {
				return convertView;
			}

			// The header row shows only its bold title and cannot be clicked.
			if (position == 0) {
				styleTitle(title);
				convertView.setClickable(false);

				final View leftIcon = convertView.findViewById(R.id.left_icon);
				if (leftIcon != null) {
					leftIcon.setVisibility(View.GONE);
				}
				if (icon != null) {
					icon.setVisibility(View.GONE);
				}
				if (dragHandle != null) {
					dragHandle.setVisibility(View.GONE);
				}
				if (deleteItem != null) {
					deleteItem.setVisibility(View.GONE);
				}
			} else if (isChartItem(position)) {
				// Chart rows show the chart title with the drag handle and checkbox, but no icon.
				title.setText(item.title);

				if (icon != null) {
					icon.setVisibility(View.GONE);
				}
				if (deleteItem != null) {
					// Restore the state before listening, so it is not toggled back.
					deleteItem.setChecked(item.checked);
					deleteItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
							toggleLayoutItem(position);
						}
					});
				}

			} else {
				// Action and layout rows take their text and icon from resources, set only when
				// the id is positive.
				if (item.titleRes > 0) {
					title.setText(item.titleRes);
				}
				if (icon != null && item.iconRes > 0) {
					icon.setImageResource(item.iconRes);
				}
				if (dragHandle != null) {
					dragHandle.setVisibility(View.GONE);
				}
				if (deleteItem != null) {
					deleteItem.setVisibility(View.GONE);
				}
				if (icon != null) {
					icon.setVisibility(View.VISIBLE);
				}
			}

			final Resources resources = context.getResources();
			if (resources != null) {
				// When charts cannot be created, the new-window row is grayed and disabled. Every
				// other row gets the default color and the tinted drag icon, even where the handle
				// is hidden.
				if (!canCreateWindow && position == 1) {
					title.setTextColor(resources.getColor(R.color.gray_text));
					convertView.setEnabled(false);
					if (icon != null) {
						icon.setEnabled(false);
					}

				} else {
					title.setTextColor(resources.getColor(R.color.text_color_default));
					if (dragHandle != null) {
						dragHandle.setBackground(new MenuIconProvider(context).tintedDrawable(R.drawable.ic_drag_layouts, R.color.gray_5));
					}
					convertView.setEnabled(true);
					if (icon != null) {
						icon.setEnabled(true);
					}
				}
			}

			if (icon != null) {
				// The icon takes the title's color list, so it is grayed along with a disabled
				// new-window row.
				icon.setImageTintList(title.getTextColors());
			}

			return convertView;
		}

		/**
		 * Sets the header text and shows it bold, vertically centered, at 17sp.
		 */
		private View styleTitle(TextView title) {

			title.setText(R.string.tab_charts);
			title.setTypeface(title.getTypeface(), Typeface.BOLD);
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setTextSize(17);

			return title;
		}

		/**
		 * One list row: resource ids for action and layout rows, a title string for chart rows,
		 * and the checked flag read by the remove button.
		 */
		private class ChartLayoutItem {
			private final int iconRes;
			private final int titleRes;
			private String title;
			private boolean checked = false;

			private ChartLayoutItem(int icon, int title) {
				this.iconRes = icon;
				this.titleRes = title;
			}

			private ChartLayoutItem(String title, int icon, int titleRes) {
				this.title = title;
				this.iconRes = icon;
				this.titleRes = titleRes;
			}
		}
	}
}
