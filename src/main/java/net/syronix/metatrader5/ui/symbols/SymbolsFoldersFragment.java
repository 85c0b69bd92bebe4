/*
 * Shows the terminal's symbol groups in an expandable list and lets the user add symbols to the
 * selected list. The search view's text decides what fills the list: empty text runs
 * LoadGroupsTask for the group names, any other text runs FindSymbolsTask for matching symbols,
 * and the currentTask field holds the one task in flight, cancelling the previous one on each
 * switch. A group's symbols are fetched only on its first click, and clicking a symbol adds it to
 * the selected list and drops it from its group. Filter events from the event bus open the symbols
 * screen with that filter.
 */
package net.syronix.metatrader5.ui.symbols;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ChannelsEventBus;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.types.SymbolRecord;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

import unnamed.ReferralApi;
import unnamed.SymbolGroup;

public class SymbolsFoldersFragment extends InjectableFragment {
    /**
     * Used in onViewCreated and onDestroyView without a null check, so it must be set before the
     * view is created.
     */
    ChannelsEventBus eventBus;

    private SearchView searchView;
    private ExpandableListView symbolsList;
    private SymbolsAdapter groupAdapter;
    private View emptyContentMark;
    private View searchProgress;

    /**
     * The one load or search task in flight; loadFolders and startSearchTask cancel it before
     * replacing it, and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so only
     * the latest task updates the adapter.
     */
    private AsyncTask currentTask = null;

    /**
     * Kept in a final field so onDestroyView removes the same instance that onViewCreated added.
     */
    private final ChannelsEventBus.Listener filterListener = query ->
            openFilteredFolder(query);

    public SymbolsFoldersFragment() {
        super(2);
    }

    /**
     * Passes the text under SELECTED_FILTER; SymbolsFragment.onStart reads that key and runs a
     * symbol search for it.
     */
    private void openFilteredFolder(String folderName) {
        Bundle data = new Bundle();
        data.putString("SELECTED_FILTER", folderName);
        navigator.navigate(R.id.content, R.id.nav_symbols, data);
    }

    private class LoadGroupsTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected void onPreExecute() {
            try {
                // Refreshes the empty-state views from whatever the adapter holds before new
                // groups arrive; a BadTokenException from that refresh is ignored so the task
                // still runs.
                updateEmptyState(groupAdapter);
            } catch (WindowManager.BadTokenException ignored) {
            }
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> lines = new ArrayList<>();
            TerminalSymbols terminal = Terminal.peekInstance();
            // A missing terminal or a failed group query yields null, which onPostExecute treats
            // as nothing to show.
            if (terminal == null || !terminal.symbolsGetGroups(lines)) {
                return null;
            }
            return lines;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Cleared only if currentTask still points at this task, so a finishing task never
            // wipes the reference to a newer one.
            if (currentTask == this) {
                currentTask = null;
            }

            final View searchProgress = SymbolsFoldersFragment.this.searchProgress;
            if (searchProgress != null) {
                searchProgress.setVisibility(View.GONE);
            }
            // On null the progress view is hidden but the adapter keeps its old groups.
            if (result == null) {
                return;
            }
            // Each name becomes a group with no records yet; loadGroupSymbols fills a group on its
            // first click. updateData gets a null query here, where FindSymbolsTask passes its
            // search text.
            List<SymbolGroup> groups = new ArrayList<>(result.size());
            for (String name : result) {
                groups.add(new SymbolGroup(name));
            }
            groupAdapter.updateData(groups, null);
            groupAdapter.notifyDataSetChanged();
            updateEmptyState(groupAdapter);
        }
    }

    private class FindSymbolsTask extends AsyncTask<String, Void, List<SymbolGroup>> {

        private String query;

        @Override
        protected List<SymbolGroup> doInBackground(String... params) {
            TerminalSymbols terminal = Terminal.peekInstance();
            if (terminal == null || params == null) {
                return null;
            }
            // Kept in a field because onPostExecute passes it to updateData along with the
            // results.
            query = params[0];
            // An empty query yields null; onQueryChanged already sends empty text to loadFolders
            // instead.
            if (TextUtils.isEmpty(query)) {
                return null;
            }
            List<SymbolRecord> records = new ArrayList<>();
            if (!terminal.symbolsFind(query, records)) {
                Journal.add("Selected", "Symbols base returned error, while trying to find symbols list");
                return null;
            }
            return SymbolGroup.fromRecords(records);
        }

        @Override
        protected void onPostExecute(List<SymbolGroup> result) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (currentTask == this) {
                currentTask = null;
            }
            final View searchProgress = SymbolsFoldersFragment.this.searchProgress;
            if (searchProgress != null) {
                searchProgress.setVisibility(View.GONE);
            }
            if (result == null) {
                return;
            }
            try {
                groupAdapter.updateData(result, query);
                groupAdapter.notifyDataSetChanged();

                // The adapter always gets the new results; only the empty-state refresh depends on
                // isAdded().
                if (isAdded()) {
                    updateEmptyState(groupAdapter);
                }
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }

    /**
     * The result is the group-click return value: true consumes the click, false lets the list
     * expand or collapse the group itself. With an empty filter, a group whose records are still
     * empty is fetched and true is returned; once it has records, later clicks return false and
     * just toggle it. With filter text every click returns false.
     */
    private boolean loadGroupSymbols(int position) {
        CharSequence filterText = searchView.getQuery();
        boolean searchShown = filterText == null || filterText.length() == 0;

        if (searchShown) {
            SymbolGroup group = groupAdapter.getGroupRecord(position);
            if (!group.records.isEmpty()) {
                return false;
            }
            TerminalSymbols terminal = Terminal.peekInstance();
            List<SymbolRecord> records = new ArrayList<>();
            // A missing terminal or failed fetch is only logged; records stays empty, the group
            // gains nothing and true is still returned, so the next click tries again.
            if (terminal == null || !terminal.symbolsGet(group.name, records, false)) {
                Journal.add("SymbolsList", "Symbols base returned error, while trying to get symbols list");
            }
            for (SymbolRecord record : records) {
                group.addRecord(record);
            }
            groupAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Acts only when the terminal accepts the symbol: the selected list is then saved at once, the
     * row is removed from its group so it cannot be added twice, and true consumes the click.
     * Otherwise nothing changes and false is returned.
     */
    private boolean addToSelected(int groupPosition, int childPosition) {
        TerminalSelected terminal = Terminal.peekInstance();
        SymbolGroup group = groupAdapter.getGroupRecord(groupPosition);
        SymbolRecord record = group.records.get(childPosition);
        if (record != null && terminal != null && terminal.selectedAdd(record.symbol)) {
            ReferralApi.logSilentPair("selected add", record.symbol);
            terminal.selectedSave();
            group.records.remove(childPosition);
            groupAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Submitting returns true with no other action, so the search view's default submit handling
     * is skipped; every text change goes to the callback, which ends in onQueryChanged.
     */
    private static class SearchQueryListener implements SearchView.OnQueryTextListener {

        private SearchQueryListener(FilterCallback callback) {
            filterCallback = callback;
        }

        private FilterCallback filterCallback;

        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            filterCallback.onFilterChanged(newText);
            return true;
        }
    }

    /**
     * For example, typing EUR starts FindSymbolsTask with EUR, and clearing the field back to
     * empty reloads the group names.
     */
    private void onQueryChanged(String query) {
        if (TextUtils.isEmpty(query)) {
            loadFolders();
        } else {
            startSearchTask(query);
        }
    }

    /**
     * Does nothing until the view and list exist. With groups, it shows the list and expands every
     * group. With none, it hides the list and shows the empty mark, keeping the search view
     * visible only when it holds text so a query with no matches can still be edited.
     */
    private void updateEmptyState(ExpandableListAdapter adapter) {
        if (getView() == null || symbolsList == null) {
            return;
        }
        if (adapter != null && adapter.getGroupCount() != 0) {
            symbolsList.setVisibility(View.VISIBLE);
            for (int i = 0, count = adapter.getGroupCount(); i < count; ++i) {
                symbolsList.expandGroup(i);
            }
            searchView.setVisibility(View.VISIBLE);
            emptyContentMark.setVisibility(View.GONE);
        } else {
            CharSequence filterText = searchView.getQuery();
            if (filterText == null) {
                filterText = "";
            }
            symbolsList.setVisibility(View.GONE);
            searchView.setVisibility(filterText.length() != 0 ? View.VISIBLE : View.GONE);
            emptyContentMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.add_symbol);
        resetMainActivity();
        // Clears any leftover filter; if that changes the text to empty, the query listener
        // reloads the group list.
        this.searchView.setQuery("", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paired with removal in onDestroyView, so the listener is active only while this view
        // exists.
        eventBus.addListener(filterListener);

        super.onViewCreated(view, savedInstanceState);
        searchView = view.findViewById(R.id.filter);
        emptyContentMark = view.findViewById(R.id.empty_content_mark);

        searchProgress = view.findViewById(R.id.search_progress);
        // Visible until a task finishes; each task's onPostExecute hides it.
        searchProgress.setVisibility(View.VISIBLE);

        groupAdapter = new SymbolsAdapter(requireContext());
        symbolsList = view.findViewById(R.id.symbols_list);
        symbolsList.setAdapter(groupAdapter);
        symbolsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return addToSelected(groupPosition, childPosition);
            }
        });
        symbolsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return loadGroupSymbols(groupPosition);
            }
        });

        searchView.clearFocus();
        searchView.setFocusableInTouchMode(true);
        final FilterCallback filterCallback = new FilterCallback() {
            @Override
            public void onFilterChanged(String query) {
                SymbolsFoldersFragment.this.onQueryChanged(query);
            }
        };

        searchView.setOnQueryTextListener(new SearchQueryListener(filterCallback));
        loadFolders();
    }

    @Override
    public void onDestroyView() {
        // a screen left on the back stack hears no search; the one on top opens the results
        eventBus.removeListener(filterListener);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_symbols_folder, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_symbols_find) {
            searchView.requestFocus();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each text change cancels the previous task and starts a fresh one, since an AsyncTask
     * instance runs only once.
     */
    private void startSearchTask(String filterText) {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        currentTask = new FindSymbolsTask();
        currentTask.execute(new String[]{filterText});
    }

    private void loadFolders() {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        currentTask = new LoadGroupsTask();
        currentTask.execute(new Void[0]);
    }

    private interface FilterCallback {
        void onFilterChanged(String filterText);
    }
}
