/*
 * A ListView that sizes itself to its rows. onMeasure takes the widest row from
 * measureContentWidth and the summed row height from measureContentHeight. It then has ListView
 * lay out at exactly that width plus horizontal padding, and at that height plus vertical padding
 * capped by the root view's height. Both helpers bind every adapter row into one reused view, so
 * each measure pass binds every row twice. With no window manager, or when a NullPointerException
 * or IllegalStateException is thrown, the view measures as 0 by 0.
 */
package net.syronix.metatrader5.ui.common.WrappedPopup;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import net.syronix.metatrader5np.R;

import unnamed.WindowHelper;

public class ListViewWrap extends ListView
{
	/**
	 * Filled with the display size on each measure pass; only its height is read, as the cap used
	 * before the root view has been laid out.
	 */
	private Point displaySize = new Point();

	public ListViewWrap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ListViewWrap(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Measure contents height.
	 *
	 * @return height
	 */
	public int measureContentHeight()
	{
		final Adapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		int width = 0, height = 0;
		View listItem = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Handing back the previous row as the convert view lets the adapter reuse one view
			// for every row; a row the adapter returns as null adds nothing.
			listItem = adapter.getView(i, listItem, this);
			if (listItem != null) {
				if (listItem instanceof ViewGroup) {
					listItem.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}
				// width stays 0, so both specs are UNSPECIFIED with no bound and the row reports
				// its natural height.
				listItem.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
				                 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int itemHeight = listItem.getMeasuredHeight();
				height += itemHeight;
			}
		}
		// Dividers fall only between rows: three rows of 40 px with a 2 px divider give 120 + 2 ×
		// 2 = 124, and an empty adapter gives 0 because the max clamps -1 to 0.
		return height + Math.max((adapter.getCount() - 1), 0) * getDividerHeight();
	}

	/**
	 * Calculate contents width.
	 *
	 * @return width
	 */
	public int measureContentWidth()
	{
		final Adapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}

		int width = 0, maxWidth = 0, height = 0;
		View listItem = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			listItem = adapter.getView(i, listItem, this);
			if (listItem != null) {
				if (listItem instanceof ViewGroup) {
					listItem.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}
				listItem.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
				                 View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));

				int itemWidth = listItem.getMeasuredWidth();
				// A row with an R.id.check child has that child's own measured width added on top
				// of the row width.
				View checkBox = listItem.findViewById(R.id.check);
				if (checkBox != null) {
					checkBox.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					itemWidth += checkBox.getMeasuredWidth();
				}

				if (itemWidth > maxWidth) {
					maxWidth = itemWidth;
				}
			}
		}
		return maxWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try {
			WindowManager manager = WindowHelper.getWindowManager(getContext());
			if (manager != null) {
				manager.getDefaultDisplay().getSize(displaySize);
				View root = getRootView();
				int contentWidth = measureContentWidth() + getPaddingLeft() + getPaddingRight();
				// Once the root view has a height it is the cap; before layout the display height
				// minus vertical padding is used.
				final int maxHeight = (root != null && root.getHeight() > 0) ? root
								.getHeight() : (displaySize.y - getPaddingTop() - getPaddingBottom());
				final int contentHeight = measureContentHeight();
				// Example: 500 px of rows, 8 px padding top and bottom and a cap of 400 give
				// min(516, 400) = 400.
				final int height = Math.min(contentHeight + getPaddingTop() + getPaddingBottom(), maxHeight);
				// Specify that by default the ListView will be this size.
				super.onMeasure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			else {
				setMeasuredDimension(0, 0);
			}
		}
		catch (NullPointerException | IllegalStateException e) {
			setMeasuredDimension(0, 0);
		}
	}
}
