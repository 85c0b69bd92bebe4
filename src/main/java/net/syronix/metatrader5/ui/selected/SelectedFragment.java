/*
 * Keeps one list of selected-symbol records filled from the terminal and shows it through an inner
 * adapter. That adapter picks one of two row types from the stored view mode. Publisher
 * subscriptions are made in onStart and removed in onStop, so ticks and reloads arrive only while
 * the fragment is started; onResume reloads as well. A row tap opens a context menu built by a
 * lifecycle-bound helper. Its items carry the row's record, and onContextItemSelected dispatches
 * on it to order entry, chart, info, book, statistics or the view-mode toggle.
 */
package net.syronix.metatrader5.ui.selected;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.ui.NewOrderUseCase;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.EventListener;
import unnamed.MenuIconProvider;
import unnamed.RecordSymbolView;

/**
 * The quotes screen (nav_quotes), the phone's first tab: the bid and ask of the selected symbols,
 * as simple rows or, in the extended view mode, rows with the day's range, change, time and
 * spread. A tap on a row opens its menu (QuotesContextMenu); the toolbar adds symbols and opens
 * the list's editor.
 */
public class SelectedFragment extends HiltBaseFragment implements AdapterView.OnItemClickListener {
    NewOrderUseCase newOrderUseCase;

    /**
     * The helper is registered as a lifecycle observer in onCreate, so it follows the fragment's
     * lifecycle.
     */
    private final QuotesContextMenu contextMenu = new QuotesContextMenu();
    /**
     * Both the adapter and the context menu index this one list by position. It is cleared and
     * refilled in place, so the adapter always sees the same list object.
     */
    private final List<SelectedRecord> records = new ArrayList<>();
    private final QuotesAdapter adapter = new QuotesAdapter();

    /** 19: a tick of the symbol whose id comes first. */
    private final EventListener tickListener = (symbolId, value, data) -> onTick(symbolId);
    /** 1 connection, 2 account, 1000 view mode: the list is read again. */
    private final EventListener listListener = (id, value, data) -> loadRecords();

    /**
     * The host opens the chart of the symbol picked in the list.
     */
    public interface OnChartRequestListener {
        void onChartRequested(long symbolId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is added once in onCreate rather than in a view callback, so recreating the
        // view does not add a second one.
        getLifecycle().addObserver(contextMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selected, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView list = view.findViewById(R.id.symbols);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        registerContextMenu(list);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions are made in onStart and removed in onStop with the same listener
        // instances, which keeps exactly one subscription per event while started. The listeners
        // are fields so that the identical objects can be passed to unsubscribe.
        Publisher.subscribe(19, tickListener);
        Publisher.subscribe(1, listListener);
        Publisher.subscribe(2, listListener);
        Publisher.subscribe(1000, listListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        Publisher.unsubscribe(19, tickListener);
        Publisher.unsubscribe(1, listListener);
        Publisher.unsubscribe(2, listListener);
        Publisher.unsubscribe(1000, listListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleRes(R.string.tab_quotes);
        navigateHome();
        // Reloading on every resume picks up changes made on the add or edit screens, which this
        // fragment does not hear about while it is stopped.
        loadRecords();
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        final MenuIconProvider icons = new MenuIconProvider(getContext());
        menu.add(0, R.id.menu_selected_add, 0, R.string.add_symbol)
                .setIcon(icons.getIcon(R.drawable.ic_add))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.menu_selected_edit, 1, R.string.edit_symbols)
                .setIcon(icons.getIcon(R.drawable.ic_edit))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_selected_add) {
            // Both toolbar items open their screen in the R.id.content container through the
            // navigator, without arguments.
            navigator.navigate(R.id.content, R.id.nav_symbols_folders, null);
            return true;
        }
        if (item.getItemId() == R.id.menu_selected_edit) {
            navigator.navigate(R.id.content, R.id.nav_selected_edit, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tap opens the row's menu.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.showContextMenuForChild(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The position is checked against records because the list may have been reloaded between
        // the tap and the menu's creation. An out-of-range position leaves the menu empty.
        final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (position >= 0 && position < records.size())
            contextMenu.populateContextMenu(getViewLifecycleOwner(), menu, records.get(position));
    }

    /**
     * Each item of the row's menu carries the row's record (QuotesContextMenu).
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items without an intent or a record belong to something else and go to the base class.
        final SelectedRecord record = item.getIntent() == null ? null
                : (SelectedRecord) item.getIntent().getSerializableExtra("item");
        if (record == null)
            return super.onContextItemSelected(item);
        final Bundle args = new Bundle();
        final int id = item.getItemId();
        if (id == R.id.menu_selected_new_order) {
            newOrderUseCase.startNewOrder(requireContext(), getViewLifecycleOwner(), record.symbol);
        } else if (id == R.id.menu_chart) {
            // The chart opens only when the host activity implements OnChartRequestListener.
            // Otherwise the item is consumed and nothing happens.
            if (getActivity() instanceof OnChartRequestListener)
                ((OnChartRequestListener) getActivity()).onChartRequested(record.id);
        } else if (id == R.id.menu_properties) {
            args.putLong("symbol_id", record.id);
            navigator.navigate(R.id.content, R.id.nav_symbol_info, args);
        } else if (id == R.id.menu_books) {
            args.putString("symbol", record.symbol);
            navigator.navigate(R.id.content, R.id.nav_books, args);
        } else if (id == R.id.menu_stats) {
            args.putString("symbol", record.symbol);
            navigator.navigate(R.id.content, R.id.nav_market_stats, args);
        } else if (id == R.id.menu_mode) {
            // as the settings' view mode does: 1 is the extended view
            Settings.setInt("MarketWatch.ViewMode", Settings.getViewMode() == 1 ? 0 : 1);
            // This publish reaches the fragment's own listListener. It reloads the records, so
            // every row is rebuilt in the new row type.
            Publisher.publish(1000);
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Reads the selected symbols with their prices; with none (no account, or a failed read) the
     * empty mark shows.
     */
    private void loadRecords() {
        final TerminalSelected terminal = Terminal.peekInstance();
        // Records are read into a scratch list first, so a failed read leaves records empty rather
        // than half-filled.
        final List<SelectedRecord> loaded = new ArrayList<>();
        records.clear();
        if (terminal != null && terminal.selectedGet(loaded))
            records.addAll(loaded);
        // The adapter is notified even when the read fails, so stale rows are never left on
        // screen.
        adapter.notifyDataSetChanged();
        final View view = getView();
        // The view check covers calls that arrive while no view is attached.
        if (view != null)
            view.findViewById(R.id.mark).setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTick(int symbolId) {
        final TerminalSelected terminal = Terminal.peekInstance();
        if (terminal == null)
            return;
        // Only records whose id matches the tick are updated. The adapter is notified for each
        // record that selectedUpdate reports as changed, and a tick for a symbol not in the list
        // changes nothing.
        for (SelectedRecord record : records)
            if (record.id == symbolId && terminal.selectedUpdate(record))
                adapter.notifyDataSetChanged();
    }

    /**
     * Rows as the view mode says: SelectedView (simple) or RecordSymbolView (extended).
     */
    private class QuotesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public SelectedRecord getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return records.get(position).id;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle a SelectedView only into a simple row and a
            // RecordSymbolView only into an extended one.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the global view mode, not from the row, so all rows share one
            // type at a time.
            return Settings.getViewMode() == 1 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectedRecord record = records.get(position);
            if (getItemViewType(position) == 1) {
                // The instanceof check also covers a null convertView, so a new row is created
                // whenever nothing can be recycled.
                final RecordSymbolView row = convertView instanceof RecordSymbolView
                        ? (RecordSymbolView) convertView : new RecordSymbolView(parent.getContext());
                row.getViewModel().setRecord(record);
                return row;
            }
            final SelectedView row = convertView instanceof SelectedView
                    ? (SelectedView) convertView : new SelectedView(parent.getContext());
            // The simple row receives its record as a tag and is invalidated so it redraws from
            // it. The extended row receives it through its view model instead.
            row.setTag(record);
            row.invalidate();
            return row;
        }
    }
}
