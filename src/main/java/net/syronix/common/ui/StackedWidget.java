/*
 * A FrameLayout that shows exactly one child at a time, the one whose index equals currentPage.
 * The page comes from the layout attribute or from setCurrentPage. Visibility is recomputed
 * whenever a child is added, so the chosen page stays correct while the children are inflated one
 * by one.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.syronix.metatrader5np.R;

public class StackedWidget extends FrameLayout
{
	// current page
	private int currentPage = 0;

	// constructor
	public StackedWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// read attributes
		readAttributes(context, attrs);
	}

	// constructor
	public StackedWidget(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// read attributes
		readAttributes(context, attrs);
	}

	// read attributes
	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.StackedWidget, 0, 0);
		try {
			// The value is read at styleable index 0 and defaults to 0. Because currentPage
			// already starts at 0, page 0 returns early here; children added later still get their
			// visibility through addView.
			setCurrentPage(styledAttrs.getInt(0, 0));
		}
		finally {
			styledAttrs.recycle();
		}
	}

	// update child page visibility
	private void updateChildVisibility()
	{
		int i = 0;
		int cnt = getChildCount();

		while (i < cnt) {

			View child = getChildAt(i);

			if (isInEditMode()) {
				// In the layout preview, the other pages are GONE so they don't overlap. At
				// runtime they are INVISIBLE, so they are still measured and the frame is sized to
				// hold every page.
				child.setVisibility(i == currentPage? VISIBLE : GONE);
			}
			else {
				child.setVisibility(i == currentPage? VISIBLE : INVISIBLE);
			}

			i++;
		}
	}

	// add widget
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// Inflation and the shorter addView overloads route through this overload, so every child
		// added this way triggers a visibility update.
		super.addView(child, index, params);
		updateChildVisibility();
	}

	// set page
	public void setCurrentPage(int cur)
	{
		// An index outside 0 to childCount minus 1 leaves every child hidden.
		if (currentPage == cur) {
			return;
		}

		currentPage = cur;
		updateChildVisibility();
	}
}
