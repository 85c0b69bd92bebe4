/*
 * Search panel for chat dialogs. search() debounces a query by 1000 ms, then runSearch asks the
 * DialogDataSource with the current filter mode and showAll flag, and onSearchResult switches the
 * progress bar, list and empty view by result status. The static dispatch methods forward text
 * changes and tab selections to the private handlers, and tab changes rerun the last query.
 * Tapping a result hands the item and, for dialogs, its last-access value to the result callback.
 * setShown toggles visibility, keyboard and focus, and clears the field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.DialogsAdapter;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.ViewComponent;

public class SearchResultsView extends ViewComponent {
    private ChatRepository accountStore;
    private NotificationsBase notifications;

    private DialogsAdapter adapter;
    private TabLayout tabLayout;
    private View clearButton;
    private ImageView clearIcon;
    private EditText searchField;
    private ViewGroup container;
    private View emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Starts at 3, the same code the first tab selects.
     */
    private int filterMode = 3;
    private ClickListener<Pair<Object, Long>> resultCallback;

    private final DelayedTask<String> searchRunnable = new DelayedTask<>();
    private DialogDataSource searchSource;
    private String query;
    private boolean showAll;

    public SearchResultsView(Activity activity, Context context, View parentView, ChatRepository accountStore, NotificationsBase notifications, DialogDataSource searchSource) {
        super(activity, context, parentView);
        this.accountStore = accountStore;
        this.notifications = notifications;
        this.searchSource = searchSource;
        initViews();
    }

    private void initViews() {
        initTabs();
        initSearch();
        initList();
        initProgress();
        initEmptyView();
    }

    private void initEmptyView() {
        emptyView = findView(ChatResources.empty_view);
    }

    private void initProgress() {
        progressBar = (ProgressBar) findView(ChatResources.search_progress);
    }

    private void initList() {
        recyclerView = (RecyclerView) findView(ChatResources.search_list);
        adapter = new DialogsAdapter(accountStore, notifications).withSelectionDisabled().setListener(new ClickListener<Object>() {
            @Override
            public void onClick(Object item) {
                boolean isDialog = item instanceof ChatDialog;
                if (isDialog) {
                    ChatDialog chatDialog = (ChatDialog) item;
                    // Dialogs of type 3 are first passed to canPostTo on the repository before the
                    // callback runs.
                    if (chatDialog.type == 3) {
                        accountStore.canPostTo(chatDialog);
                    }
                }

                if (resultCallback != null) {
                    // Items that are not dialogs are reported with a null access value.
                    Long access = isDialog ? ((ChatDialog) item).lastAccess : null;
                    resultCallback.onClick(new Pair<>(item, access));
                }
            }

        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
    }

    private void initSearch() {
        clearIcon = (ImageView) findView(ChatResources.search_clear);
        clearIcon.setOnClickListener(SearchResultsView.this::onClearClicked);
        searchField = (EditText) findView(ChatResources.search_edit);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        container = (ViewGroup) findView(ChatResources.search_bar);
    }

    private void initTabs() {
        tabLayout = (TabLayout) findView(ChatResources.search_tabs);
        tabLayout.addOnTabSelectedListener(new TabListenerAdapter(this));
        clearButton = findView(ChatResources.search_tabs_divider);
    }

    private void onClearClicked(View v) {
        searchField.setText("");
    }

    private void onQueryChanged(String text) {
        setViewVisible(clearIcon, !TextUtils.isEmpty(text));
        search(text);
    }

    private void onTabSelected(TabLayout.Tab tab) {
        // Tab position maps to a filter code: 0 gives 3, 1 gives 2, and any other position gives
        // 1. For example, the third tab searches with mode 1.
        filterMode = tab.getPosition() == 0 ? 3 : tab.getPosition() == 1 ? 2 : 1;
        search(query);
    }

    private void onSearchResult(ResultWrapper result) {
        // Progress shows only while LOADING, and a LOADING state also clears old results and hides
        // the empty view.
        setViewVisible(progressBar, result.getStatus() == ResultWrapper.Status.LOADING);
        if (result.getStatus() == ResultWrapper.Status.LOADING) {
            hideView(emptyView);
            adapter.clearItems();
        }
        else if (result.getStatus() == ResultWrapper.Status.SUCCESS) {
            // The data is copied into a new list for the adapter, and an empty result shows the
            // empty view.
            adapter.setItems(new ArrayList<>((Collection) result.getData()));
            setViewVisible(emptyView, ((List) result.getData()).isEmpty());
        }
        else if (result.getStatus() == ResultWrapper.Status.ERROR) {
            // On ERROR the empty view is shown and the list stays as left by the LOADING step.
            showView(emptyView);
        }
    }

    private void runSearch(String query) {
        searchSource.search(query, filterMode, showAll, SearchResultsView.this::onSearchResult);
    }

    public static void dispatchQueryChanged(SearchResultsView view, String text) {
        view.onQueryChanged(text);
    }

    public static void dispatchTabSelected(SearchResultsView view, TabLayout.Tab tab) {
        view.onTabSelected(tab);
    }

    @Override
    protected int getContentViewId() {
        return ChatResources.search_dialogs;
    }

    public SearchResultsView showAllResults() {
        showAll = true;
        return this;
    }

    public SearchResultsView setResultCallback(ClickListener<Pair<Object, Long>> resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public SearchResultsView setFilterMode(int mode) {
        this.filterMode = mode;
        return this;
    }

    public void setShown(boolean shown) {
        super.setVisible(shown);

        if (shown) {
            ViewAnimations.fadeIn(contentView, 200, 150);
            KeyboardUtils.showKeyboard(activity, searchField);
            // Focus is requested only when the search bar container is visible.
            if (isViewVisible(container)) {
                searchField.requestFocus();
            }

        } else {
            KeyboardUtils.hideKeyboard(activity, searchField);
            searchField.clearFocus();
            // Hiding forgets the last query, so a later tab change calls search with null and
            // shows nothing.
            query = null;
        }

        searchField.getText().clear();
    }

    /**
     * Shows the search bar container; once it is visible, setShown(true) also focuses the field.
     */
    public SearchResultsView hideResults() {
        showView(container);
        return this;
    }


    public void search(String query) {
        this.query = query;
        // Any pending delayed search is cancelled, so only the last query typed within the 1000 ms
        // window runs.
        contentView.removeCallbacks(searchRunnable);
        adapter.clearItems();
        hideView(emptyView);

        // Null, empty or shorter-than-three queries stop here with the list cleared and no
        // progress. For example, ab shows nothing, while abc shows progress and queries after 1000
        // ms.
        boolean notEnough = TextUtils.isEmpty(query) || query.length() < 3;
        setViewVisible(progressBar, !notEnough);
        if (notEnough) { return; }

        // The same DelayedTask instance is reused, which lets removeCallbacks above cancel it by
        // reference.
        searchRunnable.setValue(query).setAction(SearchResultsView.this::runSearch);
        contentView.postDelayed(searchRunnable, 1000);
    }


    /**
     * Hides the tab strip and the view found by the tabs-divider id.
     */
    public SearchResultsView attachTabs() {
        hideViews(tabLayout, clearButton);
        return this;
    }
}
