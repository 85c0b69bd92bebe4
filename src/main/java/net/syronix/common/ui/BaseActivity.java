/*
 * Gives every activity the chosen language, the two app-wide objects, and null or no-op shell
 * hooks that activities with a toolbar, bottom bar or drawer override.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.view.View;

import unnamed.ChatRepository;
import unnamed.PopupController;
import unnamed.UiRefresher;

/**
 * Base of the app's activities: holds what the component injects for every activity, and the
 * shell parts (toolbar, bars, drawer) that an activity without them leaves at these defaults.
 */
public abstract class BaseActivity extends InjectingActivity
{
	/**
	 * AppComponent.inject fills these through BaseActivityBinder with the component's one
	 * repository and popup controller, so all activities share them.
	 */
	ChatRepository chatRepository;
	PopupController popupController;

	/** Each activity shows the language picked in the settings. */
	@Override
	protected void attachBaseContext(Context base)
	{
		// The context must be wrapped here, before super attaches it, because resources read later
		// come from this base context.
		super.attachBaseContext(UiRefresher.applyLanguage(base));
	}

	public Toolbar getToolbar()
	{
		return null;
	}

	public View getToolbarView()
	{
		// Both toolbar views follow getToolbar, so overriding that one method changes both; by
		// default both are null.
		return getToolbar();
	}

	public View getActionBarView()
	{
		return getToolbar();
	}

	public View getContentView()
	{
		return findViewById(android.R.id.content);
	}

	public View getActionPaddingView()
	{
		return null;
	}

	public void refreshTitle()
	{
	}

	public void refreshViews()
	{
	}

	public void refreshMenu()
	{
		// Has the options menu recreated, so the menu callbacks run again.
		invalidateOptionsMenu();
	}

	public void hideBottomBar()
	{
	}

	public void showBottomBar()
	{
	}

	public void lockDrawer()
	{
	}
}
