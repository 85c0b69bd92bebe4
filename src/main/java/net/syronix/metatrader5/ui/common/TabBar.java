/*
 * A horizontal LinearLayout whose children act as tabs. On every layout it takes over each child's
 * click handling and marks the child at selectedIndex as selected. After the children draw, it
 * draws an indicator under that child. setSelected updates the children and passes the newly
 * selected child to the item listener. The index is saved and restored through SavedState. Colors
 * are loaded once, from the constructors, in initResources.
 */
package net.syronix.metatrader5.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;

public class TabBar extends LinearLayout implements View.OnClickListener
{
	/**
	 * Static, so it holds the density seen by whichever TabBar was constructed last; it stays -1
	 * until then.
	 */
	private static float density = -1f;
	private int selectedIndex = 0;

	private View.OnClickListener itemSelectedListener;
	/**
	 * These colors stay -1 if initResources returns early for lack of a context, resources or
	 * metrics.
	 */
	protected int selectedColor = -1;
	protected int underlineColor = -1;
	protected int separatorColor = -1;

	public TabBar(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		initResources();
	}

	public TabBar(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		initResources();
	}

	protected void drawSelectedIndicator(final Canvas canvas, final Paint brush)
	{
		if (canvas == null || brush == null)
			return;

		// The offset is the sum of the preceding children's widths. For example, widths 120, 80
		// and 100 with index 2 give offset 200, so a 2 dp bar runs from x=200 to 300 along the
		// bottom edge.
		int offset = 0;
		for (int i = 0; i < selectedIndex; i++)
		{
			final View child = getChildAt(i);
			if (child != null)
				offset += child.getWidth();
		}

		final View child = getChildAt(selectedIndex);
		if (child != null)
		{
			brush.setColor(selectedColor);
			canvas.drawRect(offset, getMeasuredHeight() - DeviceUtils.toPixels(2), offset + child.getWidth(),
				getMeasuredHeight(), brush);
		}
	}

	protected void initResources()
	{
		setSaveEnabled(true);

		final Context context = getContext();
		if (context == null)
			return;

		final Resources res = context.getResources();
		if (res == null)
			return;

		final DisplayMetrics metrics = res.getDisplayMetrics();
		if (metrics == null)
			return;

		density = metrics.density;
		selectedColor = res.getColor(R.color.tabbar_selected);
		separatorColor = res.getColor(R.color.tabbar_separator);
		underlineColor = res.getColor(R.color.tabbar_underline);
	}

	@Override
	protected void dispatchDraw(final Canvas canvas)
	{
		try
		{
			super.dispatchDraw(canvas);
			final Paint brush = new Paint();
			// Skips the indicator when the index has no child, for example when a restored index
			// exceeds the current child count.
			if (selectedIndex >= getChildCount())
				return;

			drawSelectedIndicator(canvas, brush);
		}
		catch (Exception e)
		{
			// Any exception while drawing is printed and swallowed, so a failure here does not
			// abort the draw pass.
			e.printStackTrace();
		}
	}

	public int getSelected()
	{
		return selectedIndex;
	}

	@Override
	public void onClick(final View view)
	{
		// Clicking the tab that is already selected does nothing, so the item listener is not
		// fired a second time.
		final int position = indexOfChild(view);
		if (selectedIndex != position)
			setSelected(position);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
	{
		super.onLayout(changed, l, t, r, b);

		// This runs on every layout, so children added later also become clickable tabs and pick
		// up the selected flag.
		for (int i = 0; i < getChildCount(); i++)
		{
			final View child = getChildAt(i);
			if (child == null)
				continue;

			child.setSelected(i == selectedIndex);
			child.setOnClickListener(this);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state)
	{
		// The cast expects state produced by onSaveInstanceState. Children's selected flags catch
		// up at the next layout, and the item listener is not notified.
		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		selectedIndex = savedState.selectedIndex;
		invalidate();
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);
		ss.selectedIndex = selectedIndex;
		return ss;
	}

	/**
	 * Calls to set a click listener on the bar itself are ignored; callers use setOnItemSelected
	 * instead.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		// ignore
	}

	/**
	 * The listener receives the newly selected child view, not its index.
	 */
	public void setOnItemSelected(View.OnClickListener listener)
	{
		itemSelectedListener = listener;
	}

	/**
	 * Does nothing for the current index. Otherwise the listener fires once, for the child at
	 * position. An out-of-range position is still stored, but no listener call happens and
	 * dispatchDraw skips the indicator.
	 */
	public void setSelected(final int position)
	{
		if (selectedIndex != position)
		{
			selectedIndex = position;

			for (int i = 0; i < getChildCount(); i++)
			{
				final View child = getChildAt(i);
				if (child != null)
				{
					child.setSelected(i == selectedIndex);

					if (itemSelectedListener != null && i == selectedIndex)
						itemSelectedListener.onClick(child);
				}
			}

			invalidate();
		}
	}

	/**
	 * Persists selectedIndex after the superclass state. The Parcel constructor must read fields
	 * in the same order that writeToParcel writes them.
	 */
	private static class SavedState extends BaseSavedState
	{
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{

			@Override
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}

		};

		int selectedIndex;

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(selectedIndex);
		}

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		private SavedState(Parcel in)
		{
			super(in);
			this.selectedIndex = in.readInt();
		}
	}
}
