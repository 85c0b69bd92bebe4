/*
 * Lists the symbols of one folder or the results of one search, chosen in onStart from the
 * fragment arguments, and adds tapped symbols to the terminal's selected list. FolderSymbolsTask
 * and SearchTask fetch records off the main thread and refill the shared SymbolListAdapter, which
 * is put on the list only when results arrive. A tapped row fades out, its record is removed when
 * the fade ends, and the screen goes back once the list is empty. Additions are saved together in
 * onPause, and while resumed the fragment listens for event 1006 to show the marketwatch_full
 * toast.
 */
package net.syronix.metatrader5.ui.symbols;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ChannelsEventBus;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.types.SymbolRecord;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.ui.Publisher;

import unnamed.MenuIconProvider;
import unnamed.EventListener;
import unnamed.ReferralApi;

public class SymbolsFragment extends SymbolsFragmentBase implements AdapterView.OnItemClickListener {
    /**
     * Used in onViewCreated and onDestroyView without a null check, so it must be set before the
     * view is created.
     */
    ChannelsEventBus eventBus;

    private SymbolListAdapter adapter;
    /**
     * True once any symbol has been added on this screen; onPause saves the selected list only
     * when it is set.
     */
    private boolean selectionPending = false;
    private final AnimationEndListener animationEndListener = new AnimationEndListener();
    /**
     * An AsyncTask can execute only once, so loadFolder swaps in a new instance whenever this one
     * is running or finished.
     */
    private FolderSymbolsTask folderTask = new FolderSymbolsTask();
    /**
     * Null when no search runs; searchSymbols starts none while it is set, and SearchTask clears
     * it in onPostExecute.
     */
    private SearchTask searchTask = null;
    private final EventListener marketFullListener = new EventListener() {
        @Override
        public void onEvent(int group, int code, Object param) {
            Toast.makeText(getActivity(), R.string.marketwatch_full, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Re-opens the symbols screen with the query under SELECTED_FILTER, which onStart then
     * searches for.
     */
    private void openFilteredFolder(String folderName) {
        Bundle data = new Bundle();
        data.putString("SELECTED_FILTER", folderName);
        navigator.navigate(R.id.content, R.id.nav_symbols, data);
    }

    private final ChannelsEventBus.Listener filterListener = query ->
            openFilteredFolder(query);

    /**
     * Worked cases: a task never started (PENDING) is executed as is; a RUNNING one is cancelled
     * and replaced; a FINISHED one is replaced; then the current instance runs with the folder
     * name.
     */
    private void loadFolder(String folder) {
        AsyncTask.Status status = folderTask.getStatus();
        if (status == AsyncTask.Status.RUNNING) {
            folderTask.cancel(true);
            folderTask = new FolderSymbolsTask();
        } else if (status == AsyncTask.Status.FINISHED) {
            folderTask = new FolderSymbolsTask();
        }
        folderTask.execute(folder);
    }

    private void showSearchResults(ListAdapter adapter, String subTitle) {
        View view = getView();
        if (view == null) {
            return;
        }
        ListView symbolsList = view.findViewById(R.id.symbols_list);
        View emptyText = view.findViewById(R.id.empty_content_mark);
        View searchProgress = view.findViewById(R.id.search_progress);
        // The empty mark is hidden with INVISIBLE only when currently shown, so it keeps its space
        // in the layout.
        if (emptyText != null && emptyText.isShown()) {
            emptyText.setVisibility(View.INVISIBLE);
        }
        if (symbolsList != null) {
            symbolsList.setAdapter(adapter);
        }
        if (searchProgress != null) {
            searchProgress.setVisibility(View.GONE);
        }
        setSubtitle(subTitle);
    }

    private void showSymbolList(ListAdapter adapter, String groupPath) {
        View userView = getView();
        if (userView == null) {
            return;
        }
        ListView symbolsList = userView.findViewById(R.id.symbols_list);
        View progress = userView.findViewById(R.id.empty_content_mark);
        View searchProgress = userView.findViewById(R.id.search_progress);
        if (progress != null && progress.isShown()) {
            progress.setVisibility(View.INVISIBLE);
        }
        if (symbolsList != null) {
            symbolsList.setAdapter(adapter);
        }
        if (searchProgress != null) {
            // A null adapter is the loading state: the list is emptied and the progress view
            // shown, which is how both tasks' onPreExecute use this method.
            searchProgress.setVisibility(adapter == null ? View.VISIBLE : View.GONE);
        }
        setSubtitle(groupPath);

    }

    @Override
    public void onStart() {
        super.onStart();

        setTitleRes(R.string.add_symbol);

        resetMainActivity();

        Bundle args = getArguments();
        String groupName = null;
        String filterText = null;
        if (args != null) {
            groupName = args.getString("SELECTED_FOLDER");
            filterText = args.getString("SELECTED_FILTER");
        }
        // A filter wins over a folder when both are present; the subtitle is set now and again
        // when the results are shown. With neither argument nothing is loaded.
        if (filterText != null) {
            String subTitle = getString(R.string.search_result_for) + " " + filterText;
            setSubtitle(subTitle);
            searchSymbols(filterText);
        } else if (groupName != null) {
            loadFolder(groupName);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with removal in onDestroyView, so only a fragment with a live view reacts to
        // filter events.
        eventBus.addListener(filterListener);

        // Created here but set on the list only when a task delivers results.
        adapter = new SymbolListAdapter(getActivity());
        ListView symbolsList = view.findViewById(R.id.symbols_list);
        if (symbolsList != null) {
            symbolsList.setOnItemClickListener(this);
        }
        View searchView = view.findViewById(R.id.filter);
        if (searchView != null) {
            // The filter view from the layout stays hidden; searching here goes through the menu
            // item instead.
            searchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // The id must match the one handled in onOptionsItemSelected().
        final MenuItem item = menu.add(0, R.id.menu_symbols_find, 1, R.string.search_symbols);
        item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_search));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Carries the record whose row is fading, so the end listener knows which item to remove;
     * alpha goes from 1 to 0 over 100 ms.
     */
    public static class FadeOutAnimation extends AlphaAnimation {
        public final SymbolRecord symbol;

        public FadeOutAnimation(SymbolRecord symbol) {
            super(1.0f, 0.0f);
            setDuration(100);
            this.symbol = symbol;
        }
    }

    private class AnimationEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // For example, with one symbol left, a tap fades its row, this removes the record, the
            // count drops to 0 and the fragment navigates back.
            if (animation instanceof FadeOutAnimation) {
                try {
                    adapter.remove(((FadeOutAnimation) animation).symbol);

                    if (adapter.getCount() == 0) {
                        navigator.back(SymbolsFragment.this);
                    }
                } catch (WindowManager.BadTokenException ignored) {
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    private static class SymbolListAdapter extends ArrayAdapter<SymbolRecord> {

        public SymbolListAdapter(Context context) {
            // ArrayAdapter fills symbol_name from each item's toString(); getView then sets the
            // description text from the record.
            super(context, R.layout.record_symbol, R.id.symbol_name);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                SymbolRecord symbol = getItem(position);
                TextView description = view.findViewById(R.id.symbol_description);
                description.setText(symbol.description);

            }
            return view;
        }
    }

    private class FolderSymbolsTask extends AsyncTask<String, Void, List<SymbolRecord>> {

        private String query;

        @Override
        protected void onPreExecute() {
            try {
                // Clears the list and shows progress while the folder loads.
                showSymbolList(null, null);
            } catch (WindowManager.BadTokenException ignored) {
            }
        }

        @Override
        protected List<SymbolRecord> doInBackground(String... params) {
            List<SymbolRecord> lines = new ArrayList<>();
            TerminalSymbols terminal = Terminal.peekInstance();
            if (terminal == null) {
                return null;
            }
            // Kept for onPostExecute, which uses the folder name as the subtitle.
            query = params[0];
            if (!terminal.symbolsGet(query, lines, false)) {
                Journal.add("SymbolsList", "Symbols base returned error, while trying to get symbols list");
                return null;
            }
            return lines;
        }

        @Override
        protected void onPostExecute(List<SymbolRecord> result) {
            Activity activity = getActivity();
            // On a null result the list stays as onPreExecute left it.
            if (activity == null || activity.isFinishing() || result == null) {
                return;
            }
            try {
                adapter.clear();
                for (SymbolRecord s : result) {
                    adapter.add(s);
                }
                showSymbolList(adapter, query);
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }

    private class SearchTask extends AsyncTask<String, Void, List<SymbolRecord>> {

        private String query;

        @Override
        protected void onPreExecute() {
            try {
                showSymbolList(null, null);
            } catch (WindowManager.BadTokenException ignored) {
            }
        }

        @Override
        protected List<SymbolRecord> doInBackground(String... params) {
            List<SymbolRecord> lines = new ArrayList<>();
            TerminalSymbols terminal = Terminal.peekInstance();
            if (terminal == null || params == null) {
                return null;
            }
            query = params[0];
            // An empty query yields null, so onPostExecute leaves the adapter untouched.
            if (TextUtils.isEmpty(query)) {
                return null;
            }
            if (!terminal.symbolsFind(query, lines)) {
                Journal.add("Selected", "Symbols base returned error, while trying to find symbols list");
                return null;
            }
            return lines;
        }

        @Override
        protected void onPostExecute(List<SymbolRecord> result) {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (result != null) {
                try {
                    adapter.clear();
                    for (SymbolRecord s : result) {
                        adapter.add(s);
                    }

                    if (query != null) {
                        final Resources resources = activity.getResources();
                        // The adapter is refilled either way; the results and subtitle are shown
                        // only when isAdded() is true.
                        if (resources != null && isAdded()) {
                            final String fmt = resources.getString(R.string.search_result_for);
                            showSearchResults(adapter, fmt + " " + query);
                        }
                    }
                } catch (WindowManager.BadTokenException ignored) {
                }
            }
            // Cleared after every delivered result, null or not, so the next searchSymbols call
            // can start a new search.
            searchTask = null;
        }
    }

    /**
     * Returns false and ignores the query while a search runs; true once a new SearchTask has
     * started.
     */
    public boolean searchSymbols(String query) {
        if (searchTask != null) {
            return false;
        }
        searchTask = new SearchTask();
        searchTask.execute(query);
        return true;
    }

    @Override
    public void onDestroyView() {
        // a screen left on the back stack hears no search; the one on top opens the results
        eventBus.removeListener(filterListener);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_symbols, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TerminalSelected terminal = Terminal.peekInstance();
        if (terminal != null && adapter != null) {
            SymbolRecord symbol = adapter.getItem(position);
            // Only a symbol the terminal accepts is animated out; a refused one stays in the list.
            if (terminal.selectedAdd(symbol.symbol)) {
                ReferralApi.logSilentPair("selected add", symbol.symbol);

                // selectedSave is deferred to onPause(), so several additions are written with a single
                // save.
                selectionPending = true;
                Animation animation = new FadeOutAnimation(symbol);
                animation.setAnimationListener(animationEndListener);
                // The fade plays on the tapped row, and the record leaves the adapter only in
                // onAnimationEnd.
                view.startAnimation(animation);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == R.id.menu_symbols_find) {
            Activity activity = getActivity();
            if (activity != null) {
                // Opens the host activity's search UI with no initial query.
                activity.startSearch(null, false, null, false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        TerminalSelected terminal = Terminal.peekInstance();
        if (terminal != null && selectionPending) {
            // Writes all additions made on this screen with one save.
            terminal.selectedSave();
        }
        // Pairs with the subscription in onResume(), so the full-list toast appears only between the two
        // calls.
        Publisher.unsubscribe(1006, marketFullListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Publisher.subscribe(1006, marketFullListener);
    }
}
