/*
 * Shared behaviour for the chart screens: a toolbar title built from the terminal's selected
 * chart, fullscreen switching of the system and bottom bars, and an edit mode that selects rows by
 * id. A long press (onCreateContextMenu) enters edit mode, and Back or cancelEditMode leaves it.
 * Every change to the mode or to selectedIds is followed by refreshToolbar, which shows the panel
 * and enables delete. Most changes are also followed by refreshMenu, which rebuilds the options
 * menu so onCreateToolbarMenu can swap the screen's items for the select-all item. Subclasses
 * supply hasUnselected, toggleSelectAll and deleteSelected.
 */
package net.syronix.metatrader5.ui.charts;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.HashSet;

import net.syronix.common.ui.BaseActivity;
import net.syronix.metatrader5.AppComponent;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;

import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;

/**
 * Base of the chart screens: the title from the selected chart, fullscreen, and an edit mode in
 * which list rows are selected by id (a long press starts it) and the panel with the delete and
 * cancel buttons is shown.
 */
public abstract class ChartBaseFragment extends BaseToolbarFragment {
    /**
     * Ids of the rows selected in edit mode. Subclasses fill and read it, and refreshToolbar
     * enables delete only while it is non-empty.
     */
    protected final HashSet<Long> selectedIds = new HashSet<>();
    private boolean editMode;

    public ChartBaseFragment(int orientation) {
        super(orientation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((AppComponent) generatedComponent()).injectChartScreen(this);
    }

    /** The edit panel's buttons go to the screen's click handler. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel buttons are wired only when the subclass implements View.OnClickListener. A
        // layout that lacks either button is skipped without error.
        for (int id : new int[] {R.id.button_delete, R.id.button_cancel}) {
            final View button = view.findViewById(id);
            if (button != null && this instanceof View.OnClickListener)
                button.setOnClickListener((View.OnClickListener) this);
        }
        // Applies the panel's visibility now that the view exists, because refreshToolbar does
        // nothing while getView returns null.
        refreshToolbar();
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // Routes the toolbar's menu request here, so subclasses override onCreateMenu for their
        // normal items while the edit-mode swap stays in this class.
        onCreateToolbarMenu(menu, inflater);
    }

    /** The screen's own items, or in edit mode the select-all item. */
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        if (!editMode) {
            onCreateMenu(menu, inflater);
            return;
        }
        // The icon is ic_select_none while hasUnselected is true and ic_select_all otherwise. The
        // base hasUnselected returns false, so a screen that does not override it always shows
        // ic_select_all.
        final MenuItem item = menu.add(Menu.NONE, R.id.action_mode_select_all, 0, R.string.select_all);
        item.setIcon(new MenuIconProvider(getContext())
                .getActionBarIcon(hasUnselected() ? R.drawable.ic_select_none : R.drawable.ic_select_all));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public void onCreateMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The select-all item is handled only in edit mode. The menu is rebuilt afterwards so its
        // icon follows the new selection.
        if (editMode && item.getItemId() == R.id.action_mode_select_all) {
            toggleSelectAll();
            refreshToolbar();
            refreshMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A long press on a row starts the edit mode. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Nothing is added to the platform menu; the press only turns edit mode on. A second long
        // press while already editing changes nothing, because setEditMode returns early.
        setEditMode(true);
    }

    /** Back leaves the edit mode first. */
    public boolean onBackPressed() {
        // Returning false lets the caller handle Back in its usual way.
        if (!editMode)
            return false;
        cancelEditMode();
        return true;
    }

    public void refreshMenu() {
        updateOptionsMenu();
    }

    /** The title is the selected chart's symbol and period. */
    public void updateTitle() {
        // The title is left unchanged when there is no terminal instance or when the selected
        // chart has no symbol.
        final Terminal terminal = Terminal.peekInstance();
        if (terminal == null)
            return;
        final int chart = terminal.historySelectedChart();
        final String symbol = terminal.historyChartSymbol(chart);
        if (symbol == null)
            return;
        // For a chart whose symbol is S, the builder starts as "S, " and PeriodFormatter appends
        // the chart's period text to it.
        setTitle2(PeriodFormatter.appendPeriod(new StringBuilder(symbol).append(", "),
                terminal.historyChartPeriod(chart)).toString());
    }

    public void updateActionBar() {
        updateTitle();
        refreshMenu();
    }

    /** Hides the system and bottom bars. */
    protected void enterFullscreen() {
        hideSystemBars();
        getBaseActivity().hideBottomBar();
    }

    protected void exitFullscreen() {
        showSystemBars();
        getBaseActivity().showBottomBar();
    }

    protected boolean isEditMode() {
        return editMode;
    }

    /** False when the mode is already the one asked for. */
    protected boolean setEditMode(boolean enabled) {
        // Returning early skips rebuilding the toolbar and the menu when the mode would not
        // change.
        if (editMode == enabled)
            return false;
        editMode = enabled;
        refreshToolbar();
        refreshMenu();
        return true;
    }

    protected void cancelEditMode() {
        // The selection is cleared first, so delete is disabled before the panel hides and a later
        // return to edit mode starts with nothing selected.
        clearSelection();
        setEditMode(false);
    }

    /** True when something was selected. */
    protected boolean clearSelection() {
        final boolean had = !selectedIds.isEmpty();
        // Only the panel is refreshed here, not the menu. In cancelEditMode the menu is rebuilt by
        // the setEditMode call that follows.
        selectedIds.clear();
        refreshToolbar();
        return had;
    }

    protected void toggleSelection(long id) {
        // Set.remove returns false when the id was absent, so the id is added instead. Toggling id
        // 7 twice leaves the set as it was.
        if (!selectedIds.remove(id))
            selectedIds.add(id);
        refreshToolbar();
        refreshMenu();
    }

    /**
     * Default hooks for screens without select-all or delete: nothing counts as unselected, and
     * toggling or deleting does nothing.
     */
    protected boolean hasUnselected() {
        return false;
    }

    protected void toggleSelectAll() {
    }

    public void deleteSelected() {
    }

    /** The edit panel shows in edit mode; delete needs a selection. */
    protected void refreshToolbar() {
        // getView returns null before onCreateView and after the view is destroyed. Selection
        // changes made then appear only on the next refresh.
        final View view = getView();
        if (view == null)
            return;
        final View panel = view.findViewById(R.id.edit_panel);
        if (panel != null)
            panel.setVisibility(editMode ? View.VISIBLE : View.GONE);
        final View delete = view.findViewById(R.id.button_delete);
        if (delete != null)
            delete.setEnabled(!selectedIds.isEmpty());
    }
}
