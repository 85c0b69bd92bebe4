/*
 * Provides a base fragment that can appear either as a dialog or embedded in the activity, and
 * keeps action-bar background and nav-bar color resources that it hands to NavHostArgs.apply
 * whenever they change. onCreate enables the options menu and installs the key handler. On phones
 * it also installs a DefaultListener as header listener if none is set yet. onStart then resets
 * bar colors, title and subtitle, locks the MainActivity drawer on phones, turns off
 * cancel-on-outside-touch and rebuilds the menu. menuHelper and backHandler are injected from
 * outside through FragmentFieldBinder and should be set before onCreate and handleBackPress run.
 */
package net.syronix.metatrader5.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import net.syronix.metatrader5.ui.MainActivity;
import net.syronix.tools.Journal;
import net.syronix.metatrader5np.R;

import unnamed.DefaultListener;
import unnamed.DeviceUtils;
import unnamed.HeaderListener;
import unnamed.InteractiveFragment;
import unnamed.NavHostArgs;
import unnamed.NavigationController2;
import unnamed.PopupController;

public abstract class ActionBarDialogFragment extends BaseDialogFragment implements InteractiveFragment
{
	protected NavigationController2 backHandler;
	PopupController menuHelper;
	private int actionBarBackgroundRes = R.drawable.actionbar_background;
	private int navBarColorRes = R.color.blue_3;
	private HeaderListener toolbarListener;

	public ActionBarDialogFragment()
	{
	}

	/**
	 * Returning true tells the dialog the key event is consumed. On tablets, returning false
	 * leaves the event to the dialog's default handling, so back cancels it normally there.
	 */
	private boolean handleBackKey(final DialogInterface dialog, int keyCode, final KeyEvent event)
	{
		// on phones every key event is consumed and dismisses via onBackDismiss
		if (!DeviceUtils.isTablet())
		{
			onBackDismiss();
			return true;
		}
		return false;
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		// Items are built through addMenuItems and then the header listener's createMenu. The
		// closing clear leaves the passed menu empty when the method returns, so any effect comes
		// from what those two calls do while the items exist.
		menu.clear();
		addMenuItems(menu, inflater);
		if (toolbarListener != null)
			toolbarListener.createMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public final void setHeaderListener(HeaderListener listener)
	{
		this.toolbarListener = listener;
	}

	/**
	 * Subclass hook for contributing menu items; the default adds nothing.
	 */
	public void addMenuItems(final Menu m, final MenuInflater inflater) {}

	@Override
	public int getActionBarBackground()
	{
		return actionBarBackgroundRes;
	}

	@Override
	public int getNavBarColor()
	{
		return navBarColorRes;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Every start resets to the defaults. As a result, the blue_3 nav color set at
		// construction only holds until the first onStart. setBarColors already calls
		// NavHostArgs.apply, and the call below applies again after the title is cleared.
		setBarColors(R.drawable.actionbar_background, R.color.nav_bar_background);

		// A null title clears the toolbar and view titles. setSubtitle is skipped entirely while a
		// dialog is showing.
		setTitle(null);
		setSubtitle(null);

		new NavHostArgs().apply(this, getActivity());

		final MainActivity main = getMainActivity();
		if (main != null)
		{
			// Only phones lock the drawer while this fragment is started; tablets leave it usable.
			if (!DeviceUtils.isTablet())
				main.lockDrawer();
		}

		// Affects only the dialog form; when embedded, getDialog is null and this does nothing.
		setCancelOnOutsideTouch(false);

		updateOptionsMenu();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		final View title = view.findViewById(R.id.title);
		// When embedded rather than shown as a dialog, the layout's own title view is hidden; in
		// dialog form it stays visible.
		if (title != null && !getShowsDialog())
			title.setVisibility(View.GONE);
	}

	/**
	 * Subclass hook called by handleBackKey on phones; empty by default.
	 */
	protected void onBackDismiss() {}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		final Window window = dialog.getWindow();
		// Only tablets strip the dialog title bar and make the window background transparent, so
		// the layout's own drawing shows through.
		if (DeviceUtils.isTablet() && window != null)
		{
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setOnKeyListener(this::handleBackKey);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);

		final Dialog dialog = getDialog();
		// This only takes effect if a dialog already exists at this point; onCreateDialog sets the
		// same listener for dialogs created later.
		if (dialog != null)
			dialog.setOnKeyListener(this::handleBackKey);
		// Phones only. A listener set earlier through setHeaderListener is kept. menuHelper is
		// passed as it is at this moment, so it must be injected before onCreate.
		if (!DeviceUtils.isTablet() && toolbarListener == null)
		{
			final DefaultListener opt = new DefaultListener(this, menuHelper);
			setHeaderListener(opt);
		}
	}

	protected MainActivity getMainActivity()
	{
		final FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity)
			return (MainActivity) activity;
		return null;
	}

	protected void openHome()
	{
		final MainActivity activity = getMainActivity();
		if (activity != null)
			activity.unlockDrawerAndUpdate();
	}

	protected void resetMainActivity()
	{
		final MainActivity main = getMainActivity();
		if (main != null)
			main.lockDrawer();
	}

	/**
	 * In dialog form this dismisses and reports the press as handled. When embedded it delegates
	 * to backHandler, which must already be injected or the call throws NullPointerException.
	 */
	protected boolean handleBackPress()
	{
		if (getDialog() != null)
		{
			dismiss();
			return true;
		}
		return backHandler.navigateBack(this);
	}

	/**
	 * Rebuilds the menu against a throwaway PopupMenu's menu. The return value tells whether an
	 * activity was attached; false means nothing was rebuilt.
	 */
	protected boolean updateOptionsMenu()
	{
		final Activity activity = getActivity();
		if (activity != null)
			onCreateOptionsMenu(new PopupMenu(getActivity(), null).getMenu(), activity.getMenuInflater());
		return activity != null;
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		// FragmentManager throws IllegalStateException, for example after the activity has saved
		// its state. Here it is logged to Journal and swallowed, so the fragment simply does not
		// appear.
		try
		{
			super.show(manager, tag);
		}
		catch (IllegalStateException ex)
		{
			Journal.debug("BaseDialogFragment.show IllegalStateException: "
				+ " fragment=" + this.getClass().getSimpleName()
				+ " tag=" + tag
				+ " msg=" + ex.getMessage());
		}
	}

	protected final void setSubtitle(final String subtitle)
	{
		if (getDialog() != null)
			return;
		if (toolbarListener != null)
			toolbarListener.setSubtitle(subtitle, 13);
	}

	/**
	 * In dialog form the title also goes into back_button when that view is a TextView; the method
	 * returns early only if there is no root view. In both forms the text is written to
	 * top_bar_title and the header listener, centered.
	 */
	protected final void setTitle(String title)
	{
		if (getDialog() != null)
		{
			final View rootView = getView();
			if (rootView == null)
				return;
			final View button = rootView.findViewById(R.id.back_button);
			if (button instanceof TextView)
				((TextView) button).setText(title);
		}

		final View rootView = getView();
		if (rootView != null)
		{
			final View filterTitle = rootView.findViewById(R.id.top_bar_title);
			if (filterTitle instanceof TextView)
				((TextView)filterTitle).setText(title);
		}

		if (toolbarListener != null)
			toolbarListener.setTitle(title, Gravity.CENTER);
	}

	/**
	 * Stores both resource ids first, so that the fragment passed to NavHostArgs.apply reports the
	 * new values through its getters.
	 */
	protected final void setBarColors(final int bkgResource, final int navBarResource)
	{
		actionBarBackgroundRes = bkgResource;
		navBarColorRes = navBarResource;

		new NavHostArgs().apply(this, getActivity());
	}

	protected void setTitleRes(final int resource)
	{
		setTitle(getString(resource));
	}

	protected void setCancelOnOutsideTouch(final boolean enabled)
	{
		final Dialog dialog = getDialog();
		if (dialog != null)
			dialog.setCanceledOnTouchOutside(enabled);
	}
}
