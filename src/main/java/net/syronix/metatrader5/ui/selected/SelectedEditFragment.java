/*
 * Lets the user reorder and delete entries in the terminal's selected-symbols list. Records are
 * read from TerminalSelected into an ArrayAdapter shown by an OrderEditList. Drag gestures call
 * move to reorder the adapter rows and shift to pass the new order to the terminal. In selection
 * mode dragging is turned off, checkboxes appear for deletable records, and tapped ids gather in
 * selectedIds. When the action mode closes, those ids are deleted in the terminal and their rows
 * removed.
 */
package net.syronix.metatrader5.ui.selected;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.analytics.Analytics;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.ui.common.BaseSelectionFragment;
import net.syronix.metatrader5.ui.widgets.OrderEditList;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

import unnamed.AnalyticsEvents;
import unnamed.MenuIconProvider;

/**
 * Edit selected symbols list
 */
public class SelectedEditFragment extends BaseSelectionFragment implements AdapterView.OnItemClickListener {

    /**
     * Created in onViewCreated and null before it, which is why most methods check it first.
     */
    private SelectedRecordAdapter recordAdapter;

    public SelectedEditFragment() {
        super(2);
    }

    private class SelectedRecordAdapter extends ArrayAdapter<SelectedRecord> implements OrderEditList.DragListener {

        /**
         * Set to true in the constructor; together with selection mode it decides whether the drag
         * icon and the checkbox show.
         */
        private boolean editable;

        public SelectedRecordAdapter(Context context) {
            // Passing symbol_name as the text view id makes ArrayAdapter fill that view from each
            // record's toString.
            super(context, R.layout.record_selected_edit_list_item, R.id.symbol_name);
            editable = true;
        }

        @Override
        public void move(int from, int to) {
            // After the removal, later indices shift down, so `to` counts positions in the
            // shortened list. With three rows, move(0,2) leaves two rows, and since 2 is not below
            // 2 the record is appended at the end.
            if (from >= getCount()) return;
            final SelectedRecord record = getItem(from);
            if (record == null) return;
            remove(record);
            if (to < getCount())
                insert(record, to);
            else
                add(record);
        }

        @Override
        public void shift(int from, int to) {
            // The terminal gets the new order only if an instance exists, but the list is
            // refreshed either way.
            TerminalSelected selected = Terminal.peekInstance();
            if (selected != null) {
                selected.selectedShift(from, to);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final SelectedRecord record = getItem(position);

            // The base getView has already filled symbol_name, so only the description is set
            // here.
            TextView v = (TextView) view.findViewById(R.id.symbol_description);
            if (record != null) {
                if (v != null)
                    v.setText(record.description);

                // INVISIBLE rather than GONE keeps the drag icon's space, so rows do not shift
                // when selection mode toggles.
                view.setBackgroundResource(R.drawable.drag_list_background);
                ImageView img = (ImageView) view.findViewById(R.id.drag_icon);
                if (img != null)
                    img.setVisibility(!isSelectionMode() && editable ? View.VISIBLE : View.INVISIBLE);
            }

            CheckBox chk_box = (CheckBox) view.findViewById(R.id.delete_checkbox);
            if (chk_box != null && record != null) {
                // Rows the terminal refuses to delete keep an invisible checkbox, but its checked
                // state is still synced from selectedIds.
                if (isSelectionMode() && editable) {
                    final TerminalSelected selected = Terminal.peekInstance();
                    if (selected != null && selected.selectedCanDelete(record.id))
                        chk_box.setVisibility(View.VISIBLE);
                    else
                        chk_box.setVisibility(View.INVISIBLE);
                    chk_box.setChecked(selectedIds.contains(record.id));
                }
                else
                    chk_box.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Shows either the symbol list or the mark view, never both, and does nothing before the
     * fragment's view exists.
     */
    private void setSymbolsVisible(boolean visible) {
        View view = getView();
        if (view == null)
            return;
        View v = view.findViewById(R.id.symbols);
        if (v != null)
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        v = view.findViewById(R.id.mark);
        if (v != null)
            v.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordAdapter = new SelectedRecordAdapter(view.getContext());
        // Must follow the adapter's creation, since loadSelectedRecords fills recordAdapter
        // without a null check.
        loadSelectedRecords();
        try {
            OrderEditList list = (OrderEditList)view.findViewById(R.id.symbols);
            if (list != null) {
                list.setOnItemClickListener(this);
                list.setDragMarkId(R.id.drag_mark);
                list.setAdapter(recordAdapter);
            }
        }
        catch (ClassCastException e) {
            // The layout's symbols view is not an OrderEditList, so the list gets no adapter or
            // click listener.
            Journal.add("Selected", e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.title_edit_symbols);
        resetMainActivity();
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        final MenuItem item = menu.add(0, R.id.menu_selected_add, 0, R.string.add_symbol);
        item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_add));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.addMenuItems(menu, inflater);
    }

    public void loadSelectedRecords() {
        List<SelectedRecord> records = new ArrayList<>();
        TerminalSelected selected = Terminal.peekInstance();
        // Without a terminal the rows and the list visibility are left as they are.
        if (selected == null)
            return;
        // Rows are replaced only when selectedGet reports success. On failure the old rows stay,
        // though visibility is still recomputed from the row count.
        if (selected.selectedGet(records)) {
            recordAdapter.clear();
            for (SelectedRecord record: records)
                recordAdapter.add(record);
        }
        setSymbolsVisible(recordAdapter.getCount() > 0);
    }

    @Override
    protected void onSelectAll() {
        TerminalSelected selected = Terminal.peekInstance();
        if (recordAdapter == null || selected == null)
            return;

        // isAllSelected returns false when the deletable count equals selectedIds' size. In that
        // case the selection is cleared; otherwise every deletable id is added. With three
        // deletable rows and one selected, all three ids are added.
        if (!isAllSelected())
            selectedIds.clear();
        else {
            for (int i = 0; i < recordAdapter.getCount(); i++) {
                SelectedRecord record = recordAdapter.getItem(i);
                if (record != null && selected.selectedCanDelete(record.id))
                    selectedIds.add(record.id);
            }
        }
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isAllSelected() {
        TerminalSelected selected = Terminal.peekInstance();
        // Empty or missing data reports true, so onSelectAll, past its own null checks, takes the
        // adding branch, which adds nothing.
        if (recordAdapter == null || recordAdapter.getCount() == 0 || selected == null)
            return true;
        int count = 0;
        for (int i = 0; i < recordAdapter.getCount(); i++) {
            SelectedRecord record = recordAdapter.getItem(i);
            if (record != null && selected.selectedCanDelete(record.id))
                count++;
        }
        // Compares counts only, not which ids are held. Two deletable rows and two selected ids
        // give false.
        return count != selectedIds.size();
    }

    @Override
    protected boolean setSelectionMode(boolean enable) {
        // The base class decides whether the mode changes. When it refuses, selections and drag
        // state are left untouched.
        if (!super.setSelectionMode(enable))
            return false;
        // Selections are cleared both when entering and when leaving the mode.
        selectedIds.clear();
        if (recordAdapter != null)
            recordAdapter.notifyDataSetChanged();

        View view = getView();
        if (view != null) {
            OrderEditList list = (OrderEditList)view.findViewById(R.id.symbols);
            if (list != null)
                list.setDragEnabled(!enable);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TerminalSelected selected = Terminal.peekInstance();
        if (selected == null)
            return;
        // Taps do nothing outside selection mode, and rows the terminal won't delete cannot be
        // toggled.
        if (!isSelectionMode())
            return;
        final SelectedRecord record = recordAdapter.getItem(position);
        if (!selected.selectedCanDelete(record.id))
            return;
        toggleSelection(record.id);
        // Invalidating rebinds every row, so the checkboxes reflect the new selectedIds.
        recordAdapter.notifyDataSetInvalidated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selected_symbols_edit, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;

        // Only the add-symbol item is handled here; any other item goes to the base class.
        if (item.getItemId() == R.id.menu_selected_add) {
            Analytics.sendEvent("View Symbols");
            navigator.navigate(R.id.content, R.id.nav_symbols_folders, null);
            AnalyticsEvents.Section.SYMBOLS.track();
        }
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onActionModeClosed() {
        TerminalSelected selected = Terminal.peekInstance();
        // Deletion runs only when the closing action mode was in selection mode with a terminal
        // and an adapter present.
        if (selected != null && recordAdapter != null && isSelectionMode()) {
            if (!selectedIds.isEmpty()) {
                // selectedDelete takes a primitive long array, so the boxed ids are copied into
                // one.
                long[] array = new long[selectedIds.size()];
                int index = 0;
                for (Long id : selectedIds)
                    array[index++] = id;
                // Rows are removed only if the terminal reports success. selectedIds is cleared in
                // both outcomes.
                if (selected.selectedDelete(array)) {
                    // advance only when nothing was removed at this position
                    for (int i = 0; i < recordAdapter.getCount(); ) {
                        final SelectedRecord record = recordAdapter.getItem(i);
                        // With rows A, B, C and B selected, A advances i to 1, B is removed, and
                        // C, now at index 1, is checked next without skipping.
                        if (selectedIds.contains(record.id))
                            recordAdapter.remove(record);
                        else
                            i++;
                    }
                }
                // Once the last row is gone, the list is swapped for the mark view.
                if (recordAdapter.getCount() == 0)
                    setSymbolsVisible(false);
                selectedIds.clear();
            }
        }
    }
}
