/*
 * Adds a multi-select mode on top of BaseToolbarFragment. The delete menu item enters selection
 * mode, which starts an ActionMode anchored on the fragment's root view; that mode's callback
 * provides select-all and close actions. Subclasses toggle entity ids in selectedIds, and the mode
 * title shows how many are selected. Selection mode ends through onStop, exitSelectionMode or
 * destruction of the action mode; each path goes through setSelectionMode(false), which finishes
 * the mode and rebuilds the options menu. Because setSelectionMode ignores a repeated value, the
 * finish, onDestroyActionMode, setSelectionMode chain stops after one round.
 */
package net.syronix.metatrader5.ui.common;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.HashSet;

import net.syronix.metatrader5np.R;

import unnamed.MenuIconProvider;

public abstract class BaseSelectionFragment extends BaseToolbarFragment
{
	public volatile boolean inSelectionMode = false;
	/**
	 * Holds ids of selected entities. It is cleared on each onViewCreated, but not when selection
	 * mode ends, so a later mode starts with the earlier selection.
	 */
	protected final HashSet<Long> selectedIds = new HashSet<>();
	private ActionMode actionMode;

	public BaseSelectionFragment()
	{
		super();
	}

	public BaseSelectionFragment(boolean subtitle)
	{
		super(subtitle);
	}

	public BaseSelectionFragment(int orientation)
	{
		super(orientation);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		setSelectionMode(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// A new view resets the selection and mode flag; a null view leaves the previous state
		// untouched.
		if (view == null) return;

		selectedIds.clear();
		inSelectionMode = false;
	}

	protected void exitSelectionMode()
	{
		setSelectionMode(false);
	}

	@Override
	public void addMenuItems(final Menu menu, MenuInflater inflater)
	{
		final MenuItem item;
		item = menu.add(0,
			R.id.menu_action_delete,
			1,
			getString(R.string.delete));
		item.setIcon(new MenuIconProvider(getContext()).getMenuIcon(R.drawable.ic_menu_delete));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The delete item is enabled only outside selection mode, so it cannot restart a mode that
		// is already running.
		item.setEnabled(!isSelectionMode());
	}

	public boolean isSelectionMode()
	{
		return inSelectionMode;
	}

	protected abstract boolean isAllSelected();
	protected abstract void onActionModeClosed();
	protected void onSelectAll() {}

	/**
	 * For example, with {5} selected, toggling 5 gives {} and a null title, and toggling 7 then
	 * gives {7} and title "1". The invalidate re-runs onPrepareActionMode so the select-all icon
	 * follows the new state.
	 */
	protected void toggleSelection(long entity)
	{
		if (selectedIds.contains(entity))
			selectedIds.remove(entity);
		else
			selectedIds.add(entity);
		updateActionModeTitle();

		final ActionMode mode = actionMode;
		if (mode != null)
			mode.invalidate();
	}

	/**
	 * Returns null without an anchor. setSelectionMode then stays in selection mode with no
	 * ActionMode shown.
	 */
	protected ActionMode startActionMode(final View anchor)
	{
		if (anchor != null)
			return anchor.startActionMode(actionModeCallback);
		return null;
	}

	/**
	 * Returns false and changes nothing when already in the requested mode. The field is cleared
	 * before finish, so the nested call from onDestroyActionMode finds the flag already false and
	 * returns at once.
	 */
	protected boolean setSelectionMode(boolean set)
	{
		if (inSelectionMode == set)
			return false;

		inSelectionMode = set;
		if (inSelectionMode)
			actionMode = startActionMode(getView());
		else
		{
			if (actionMode != null)
			{
				final ActionMode mode = actionMode;
				actionMode = null;
				mode.finish();
			}
		}
		updateOptionsMenu();
		return true;
	}

	protected void updateActionModeTitle()
	{
		if (getView() == null)
			return;
		if (actionMode != null)
		{
			// For example, three selected ids give the title "3"; an empty set clears the title.
			if (selectedIds.size() > 0)
				actionMode.setTitle(Integer.toString(selectedIds.size()));
			else
				actionMode.setTitle(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item == null)
			return false;
		if (item.getItemId() == R.id.menu_action_delete)
		{
			// The delete item does not delete anything itself; it only enters selection mode, and
			// the subclass acts in onActionModeClosed.
			setSelectionMode(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback()
	{
		@Override
		public boolean onCreateActionMode(final ActionMode mode, Menu menu)
		{
			final MenuIconProvider iconProvider = new MenuIconProvider(getContext());
			final MenuItem selectAll;
			selectAll = menu.add(0, R.id.action_mode_select_all, 0, R.string.select_all);
			selectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			selectAll.setIcon(iconProvider.getIcon(isAllSelected() ? R.drawable.ic_select_all : R.drawable.ic_select_none));
			final MenuItem close;
			// This item is labelled with the delete string. Clicking it runs onActionModeClosed
			// and then finishes the mode.
			close = menu.add(0, R.id.action_mode_close, 0, R.string.delete);
			close.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			close.setIcon(iconProvider.getIcon(R.drawable.ic_delete));
			updateActionModeTitle();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu)
		{
			final MenuItem item = menu.findItem(R.id.action_mode_select_all);
			if (item != null)
				item.setIcon(new MenuIconProvider(getContext()).getIcon(isAllSelected()
					? R.drawable.ic_select_all
					: R.drawable.ic_select_none));
			// Returning false tells the framework the menu was not changed, even though the
			// select-all icon was just updated in place.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem item)
		{
			if (item == null || actionMode == null)
				return false;
			final int id = item.getItemId();
			if (id == R.id.action_mode_close)
			{
				onActionModeClosed();
				actionMode.finish();
				return true;
			}
			if (id == R.id.action_mode_select_all)
			{
				onSelectAll();
				updateActionModeTitle();
				actionMode.invalidate();
				return true;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(final ActionMode actionMode)
		{
			// Whatever ends the action mode (the back key, the close item or finish) also leaves
			// selection mode and rebuilds the options menu.
			setSelectionMode(false);
		}
	};
}
