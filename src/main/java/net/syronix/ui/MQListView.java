/*
 * A ListView that changes how some list errors and focus are handled. An IndexOutOfBoundsException
 * while drawing children is swallowed, while the same exception when building accessibility info
 * is rethrown with the view's resource name and adapter class. Around a resize, the deepest
 * focused view gives up focus and then takes it back. Rows moved to the recycler's scrap heap lose
 * focus and hide the soft keyboard. Both constructors run initView, which turns off footer
 * dividers and installs the shared recycler listener.
 */
package net.syronix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MQListView extends ListView
{
	public MQListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	public MQListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		try
		{
			super.dispatchDraw(canvas);
		}
		catch (IndexOutOfBoundsException e)
		{
			// doing nothing here
		}
	}
	
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
	{
		try
		{
			super.onInitializeAccessibilityNodeInfo(info);
		}
		catch (IndexOutOfBoundsException e)
		{
			RuntimeException re = new RuntimeException("Error in list view: \"" + viewResourceName()
					+ "\" with adapter: \"" + describeAdapter() + "\"", e);
			throw re;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		View focused = getDeepestFocusedChild();
		if (focused != null)
			focused.clearFocus();
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (focused != null)
			focused.requestFocus();
	}
	
	@Override
	public boolean showContextMenuForChild(View originalView)
	{
		return super.showContextMenuForChild(originalView);
	}
	
	private String describeAdapter()
	{
		try
		{
			ListAdapter adapter = getAdapter();
			
			// Unwraps nested header/footer wrappers so the message names the adapter underneath
			// rather than the wrapper class.
			while (adapter instanceof HeaderViewListAdapter)
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			
			return adapter == null ? "null" : adapter.getClass().getName();
		}
		catch (Throwable t)
		{
			return "unknown";
		}
	}
	
	private void initView()
	{
		setFooterDividersEnabled(false);
		setRecyclerListener(scrapListener);
	}
	
	private String viewResourceName()
	{
		try
		{
			int id = getId();
			// getResourceName throws for an id with no resource name, such as a view without an
			// id; that lands in the catch and yields "unknown".
			String name = getResources().getResourceName(id);
			
			if (name != null)
				return name;
		}
		catch (Throwable t)
		{
			// doing nothing here
		}
		return "unknown";
	}
	
	private View getDeepestFocusedChild()
	{
		// Walks down the chain of focused children from the list to a view that itself holds
		// focus; returns null if the chain ends first or nothing inside has focus.
		View v = this;
		while (true)
		{
			if (v == null)
				return null;
			if (v.isFocused())
				return v;
			
			if (v instanceof ViewGroup)
				v = ((ViewGroup) v).getFocusedChild();
			else
				v = null;
		}
	}
	
	/**
	 * Static and holds no state, so one listener instance serves every MQListView.
	 */
	private static final AbsListView.RecyclerListener scrapListener = new RecyclerListener()
	{
		@Override
		public void onMovedToScrapHeap(View v)
		{
			if (v != null && v.hasFocus())
			{
				v.clearFocus();
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	};
}
