/*
 * Adds a selection mode to a list fragment, shown as a contextual ActionMode with select-all and
 * delete actions. The options item menuSelect calls setSelectionMode(true), which starts the
 * ActionMode. Selection ends through onStop, the delete action or the ActionMode being destroyed,
 * each leading to setSelectionMode(false). Subclasses own the contents of selectedItems and supply
 * isAllSelected, deleteSelected and, for select-all, onSelectionChanged; the base only reads the
 * size of the set for the title.
 */
package net.syronix.channels;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.HashSet;

import unnamed.IconRes;
import unnamed.MenuIconProvider;
import unnamed.SelectionNotifier;
import unnamed.StringRes;
import unnamed.ViewIds;

public abstract class SelectableListFragment extends BaseMenuFragment {
    /**
     * Ids of the selected rows; the base clears the set when a view is created and otherwise reads
     * only its size.
     */
    protected final HashSet<Long> selectedItems = new HashSet<>();
    protected abstract boolean isAllSelected();
    protected abstract void deleteSelected();

    private ActionMode actionMode;

    /**
     * Volatile, so reads from any thread see the latest write. Change it through setSelectionMode
     * so the ActionMode stays in step with it.
     */
    public volatile boolean selectionMode = false;

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen closes selection mode and its ActionMode.
        setSelectionMode(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view == null) return;
        // A new view starts with an empty selection and selection mode off.
        selectedItems.clear();
        selectionMode = false;
    }

    @Override
    public void onCreateMenuItems(Menu menu, MenuInflater inflater) {
        MenuItem deleteItem = menu.add(Menu.NONE, ViewIds.menuSelect, 1,
                getString(StringRes.delete));
        deleteItem.setIcon(new MenuIconProvider(getContext()).getMenuIcon(IconRes.icSelect));
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // The entry is disabled while selection mode is already on.
        deleteItem.setEnabled(!isSelectionMode());
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    protected void onSelectionChanged() {
    }

    protected boolean setSelectionMode(boolean mode) {
        // Returns false, with no side effects, when there is no view or the mode is unchanged.
        // This ends the chain when finish() triggers onDestroyActionMode: selectionMode is already
        // false by then, so the nested setSelectionMode(false) returns at once.
        if (getView() == null || selectionMode == mode) {
            return false;
        }
        selectionMode = mode;
        if (selectionMode) {
            Activity activity = getActivity();
            if (activity != null) {
                actionMode = activity.startActionMode(actionModeCallback);
            }
        } else if (actionMode != null) {
            // actionMode is cleared before finish so the field never points to a finished mode.
            ActionMode mode1 = actionMode;
            actionMode = null;
            mode1.finish();
        }
        // Runs on every real change, whether turning the mode on or off.
        new SelectionNotifier().notifyChanged(getActivity(), SelectableListFragment.this);

        return true;
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            final MenuIconProvider icons = new MenuIconProvider(getContext());
            final MenuItem itemAll = menu.add(Menu.NONE, ViewIds.actionSelectAll, 0, StringRes.selectAll);
            itemAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The icon reflects isAllSelected when the mode is created; onPrepareActionMode
            // refreshes it after invalidate.
            itemAll.setIcon(icons.getIcon(isAllSelected() ? IconRes.icAllSelected : IconRes.icSelectAll));

            final MenuItem delete = menu.add(Menu.NONE, ViewIds.actionDelete, 0, StringRes.delete);
            delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            delete.setIcon(icons.getIcon(IconRes.icDelete));

            updateActionModeTitle();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            setSelectionMode(false);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            final MenuItem itemAll = menu.findItem(ViewIds.actionSelectAll);
            if (itemAll != null) {
                final MenuIconProvider icons = new MenuIconProvider(getContext());
                itemAll.setIcon(icons.getIcon(isAllSelected() ? IconRes.icAllSelected : IconRes.icSelectAll));
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item == null || mode == null) {
                return false;
            }
            final int id = item.getItemId();
            if (id == ViewIds.actionDelete) {
                // The subclass deletes first, and finish then ends the mode through
                // onDestroyActionMode.
                deleteSelected();
                mode.finish();
                return true;
            }
            if (id == ViewIds.actionSelectAll) {
                // The base changes no selection here. A subclass override of onSelectionChanged
                // does the work; then the title is refreshed, and invalidate refreshes the
                // select-all icon.
                onSelectionChanged();
                updateActionModeTitle();
                mode.invalidate();
                return true;
            }
            return false;
        }
    };

    protected void updateActionModeTitle() {
        if (getView() == null) {
            return;
        }
        if (actionMode != null) {
            // Three selected ids give the title 3; an empty set clears the title.
            if (selectedItems.size() > 0) {
                actionMode.setTitle(Integer.toString(selectedItems.size()));
            } else {
                actionMode.setTitle(null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == ViewIds.menuSelect) {
            setSelectionMode(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public SelectableListFragment() {
    }

    public SelectableListFragment(int contentId) {
        super(contentId);
    }

    public SelectableListFragment(boolean s) {
        super(s);
    }
}
