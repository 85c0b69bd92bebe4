/*
 * A title bar that inflates a layout holding back, menu, title and subtitle views. Clicks on the
 * back button are forwarded to a listener stored only through a weak reference. The menu container
 * is exposed so callers can add their own items.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.syronix.metatrader5np.R;

public class TitleBar extends FrameLayout implements View.OnClickListener
{
	// views
	private View backButton;
	private ViewGroup menuLayout;
	private TextView titleView;
	private TextView subtitleView;

	// listeners
	private WeakReference<View.OnClickListener> backListener;

	// constructor
	public TitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupUi(context);
	}

	// constructor
	public TitleBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setupUi(context);
	}

	// setup ui
	private void setupUi(Context context)
	{
		inflate(context, R.layout.record_titlebar, this);

		backButton =  findViewById(R.id.actionbar_back);
		menuLayout =  (ViewGroup) findViewById(R.id.main_menu);
		titleView =   (TextView) findViewById(R.id.main_title);
		subtitleView = (TextView) findViewById(R.id.main_subtitle);

		if (backButton != null) {
			// The bar itself handles the click and passes it on to whichever back listener is
			// current.
			backButton.setOnClickListener(this);
		}
	}

	// get menu layout
	public ViewGroup getMenuLayout()
	{
		// Returns null if the inflated layout has no view with this id.
		return menuLayout;
	}

	// on click
	@Override
	public void onClick(View v)
	{
		// Because the reference is weak, the listener must be kept alive elsewhere; once it is
		// collected, or if none was set, clicks do nothing.
		View.OnClickListener listener = (backListener == null)? null : backListener.get();

		if (listener != null) {
			listener.onClick(v);
		}
	}

	// set back listener
	public void setOnBackListener(View.OnClickListener listener)
	{
		// Passing null stores a reference to null, and later clicks are ignored.
		backListener = new WeakReference<>(listener);
	}
}
