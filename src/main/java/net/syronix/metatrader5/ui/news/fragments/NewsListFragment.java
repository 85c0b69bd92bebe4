package net.syronix.metatrader5.ui.news.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNews;
import net.syronix.metatrader5.types.NewsMessage;
import net.syronix.metatrader5.ui.common.BaseSelectionFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.AnalyticsEvents;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;

/**
 * Fragment to show news list
 */
public class NewsListFragment extends BaseSelectionFragment
        implements AdapterView.OnItemClickListener {

    private NewsAdapter newsAdapter = null;         // News list adapter
    private ListView    listView    = null;         // List view
    private int         selectedIndex = -1;         // Selected index
    private Handler     handler     = new Handler();

    /**
     * Class constructor
     */
    public NewsListFragment() {
        super(2);
    }

    /**
     * News adapter to representing the data
     */
    @SuppressWarnings("NullableProblems")
    private class NewsAdapter extends BaseAdapter {
        private LayoutInflater  inflater;       // Inflater to create views
        /**
         * -1 means no item has been opened yet.
         */
        private long            lastOpenedId    = -1;        // Last opened news Id
        /**
         * Cached size, refreshed only by notifyDataSetChanged; getCount never asks the terminal
         * directly.
         */
        private int             count           = 0;         // Items count

        /**
         * Class constructor
         *
         * @param context Context
         */
        NewsAdapter(final Context context) {
            if (context == null) {
                return;
            }
            inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Loads the count at once, so the first getCount already reflects the terminal's data.
            notifyDataSetChanged();
        }

        /**
         * Return Id of the last opened news
         *
         * @return Id of the last opened news
         */
        long getLastOpenedId() {
            return lastOpenedId;
        }

        /**
         * Set Id of the last opened news
         *
         * @param newId The Id of the news item
         */
        void setLastOpenedId(final long newId) {
            lastOpenedId = newId;
        }

        /**
         * Return news items count
         *
         * @return News items count
         */
        @Override
        public int getCount() {
            return count;
        }

        /**
         * Return the news for specified position
         *
         * @param position News position in the list
         * @return News message or null in case of error
         */
        @SuppressWarnings("SameReturnValue")
        @Override
        public Object getItem(final int position) {
            final TerminalNews terminal = Terminal.peekInstance();
            if (terminal == null) {
                return null;
            }
            return terminal.newsGetByPosition(position);
        }

        /**
         * Returns the id for specified position
         *
         * @param position News position in the list
         * @return News id or 0 in case of error
         */
        @SuppressWarnings("SameReturnValue")
        @Override
        public long getItemId(final int position) {
            final NewsMessage message = (NewsMessage) getItem(position);
            if (message == null) {
                return 0;
            }
            return message.id;
        }

        /**
         * Create a view for list
         *
         * @param position    View position in the list
         * @param convertView Bound view
         * @param parent      Parent view group
         * @return View
         */
        @SuppressWarnings("NullableProblems")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                //  Create a new view to represent the item
                convertView = inflater.inflate(
                    DeviceUtils.isTablet()
                            ? R.layout.record_news_message_wide
                            : R.layout.record_news_message,
                        parent, false);
            }
            final NewsMessage message = (NewsMessage) getItem(position);
            if (message == null) {
                return convertView;
            }
            TextView textView = convertView.findViewById(R.id.message);
            if (textView != null) {
                //  Set text
                textView.setText(message.payload);
                //  Get color id
                final int colorId = message.isNew || lastOpenedId == message.id
                                    ? R.color.news_message_color
                                    : R.color.news_message_readed_color;
                //  Set text color
                textView.setTextColor(getResources().getColorStateList(colorId));
            }

            final StringBuilder sb = new StringBuilder();
            // With an empty author only the time is shown. Otherwise the text reads "author,
            // time".
            if (message.by.length() > 0) {
                //  Add author's name
                sb.append(message.by);
                //  Add separator
                sb.append(", ");
            }
            //  Get time as a string
            sb.append(PeriodFormatter.formatTime(message.time, false));

            textView = convertView.findViewById(R.id.message_outer);
            if (textView != null) {
                textView.setText(sb);
            }

            //  Set favorite mark
            final View fav = convertView.findViewById(R.id.favorite);
            if (fav != null) {
                fav.setVisibility(message.isFavorite ? View.VISIBLE : View.GONE);
            }

            //  Check box to select the message in multi-selection mode
            final CheckBox checkbox = convertView.findViewById(R.id.delete_checkbox);
            if (checkbox != null) {
                if (isSelectionMode()) {
                    checkbox.setVisibility(View.VISIBLE);
                    // selectedIds holds boxed ids; message.id is autoboxed for the lookup.
                    checkbox.setChecked(selectedIds.contains(message.id));
                } else {
                    checkbox.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Notify that list changed
         */
        @Override
        public void notifyDataSetChanged() {
            // Rebuild must come before newsGetCount so the cached count matches the rebuilt data.
            // Without a terminal the old count is kept, but the base notification still runs so
            // the list redraws.
            final TerminalNews terminal = Terminal.peekInstance();
            if (terminal != null) {
                //  Rebuild news data
                terminal.newsRebuild();
                //  Update list size
                count = terminal.newsGetCount();
                //  Update empty state
                updateEmptyState();
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * Refresh the list and update options menu
     */
    private void refreshNews() {
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        updateOptionsMenu();
    }

    /**
     * Open detail view for news item
     *
     * @param position Position of news in the list
     */
    private void openNewsItem(final int position) {
        final TerminalNews terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }
        //  Get news item
        final NewsMessage newsItem = (NewsMessage) newsAdapter.getItem(position);
        if (newsItem == null) {
            return;
        }
        // A repeated click on the open item does nothing. lastOpenedId is only set on tablets, so
        // on phones it stays -1 and every tap opens the item again.
        if (newsAdapter.getLastOpenedId() == newsItem.id) {
            //  The same item, do not load it again
            return;
        }
        //  Mark news item as readed
        terminal.setReaded(newsItem.id);
        // The last opened item is tracked only on tablets, where list and detail are visible
        // together.
        if (DeviceUtils.isTablet()) {
            //  Save the last opened news
            newsAdapter.setLastOpenedId(newsItem.id);
        }

        //  Show the news item in the content area
        Bundle bundle = new Bundle();
        // The list position is passed, not the news id.
        bundle.putInt("NewsPosition", position);

        final int contentId = DeviceUtils.isTablet()
                ? R.id.content_right
                : R.id.content;

        navigationController.navigate(contentId, R.id.nav_news_view, bundle);

        //  Update UI
        refreshNews();
        // The list is refreshed once more 500 ms later. new Handler() is bound to the looper of
        // the thread that created the fragment, so the runnable runs on that thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshNews();
            }
        }, 500);
    }

    /**
     * Refresh the list, set the title and subscribe to news updates
     */
    @Override
    public void onStart() {
        super.onStart();
        //  Update view
        refreshNews();
        //  Set title
        setTitleRes(R.string.menu_news);
        //  Subscribe to News updates
        Publisher.subscribe(12, newsUpdateListener);
        // Each subscription here is matched by an unsubscribe in onStop.
        Publisher.subscribe(1031, newsChangeListener);
        updateEmptyState();
        //  Open detail view for the selected news item
        if (DeviceUtils.isTablet()) {
            Bundle bundle = new Bundle();
            bundle.putInt("NewsPosition", selectedIndex);
            navigationController.navigate(R.id.content_right, R.id.nav_news_view, bundle);
        }
    }

    /**
     * Unsubscribe from news updates
     */
    @Override
    public void onStop() {
        super.onStop();
        //  Unsubscribe from News updates
        Publisher.unsubscribe(12, newsUpdateListener);
        Publisher.unsubscribe(1031, newsChangeListener);
    }

    /**
     * News update events listener
     */
    private EventListener newsUpdateListener = new EventListener() {
        @Override
        public void onEvent(int subscriber, int id, Object object) {
            final Activity activity = getActivity();
            if (activity != null) {
                // Events can arrive on any thread; adapter and view work is moved to the UI
                // thread. If the fragment is detached (getActivity() is null), the event is
                // dropped.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (newsAdapter != null) {
                            newsAdapter.notifyDataSetChanged();
                            //  Show control buttons in the actionbar if news list is not empty
                            if (newsAdapter.getCount() > 0) {
                                updateOptionsMenu();
                            }
                        }
                        updateEmptyState();
                    }
                });
            }
        }
    };

    /**
     * News selection change listener
     */
    private EventListener newsChangeListener = new EventListener() {
        @Override
        public void onEvent(int subscriber, int id, Object object) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (newsAdapter != null) {
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    /**
     * Notification that fragment view is created
     *
     * @param view               View
     * @param savedInstanceState Saved instance state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsEvents.Event.NEWS.log();
    }

    /**
     * Create options menu items
     *
     * @param menu     Menu
     * @param inflater Menu inflater
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        final TerminalNews terminal = Terminal.peekInstance();
        if (newsAdapter != null
                && terminal != null
                && terminal.newsGetCategoriesCount() > 0) {

            //  Create option to manage the 'News categories'
            final MenuItem item = menu.add(
                    Menu.NONE,
                    R.id.menu_news_categories,
                    Menu.NONE,
                    R.string.categories);
            final MenuIconProvider iconsMenuProvider = new MenuIconProvider(getContext());
            item.setIcon(
                    iconsMenuProvider.getIcon(R.drawable.ic_folder));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item.setEnabled(terminal.newsGetCategoriesCount() > 0);
        }

        // Select All and Delete are offered only when there is at least one message.
        if (newsAdapter == null || newsAdapter.getCount() == 0) {
            return;
        }
        //  Add 'Select All' and 'Delete' items
        super.addMenuItems(menu, inflater);
    }

    /**
     * Confirmation for news removing was accepted
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onActionModeClosed() {
        final TerminalNews terminal = Terminal.peekInstance();
        if (terminal == null || newsAdapter == null) {
            return;
        }
        //  Remove selected items from the terminal
        if (terminal.newsTotal() == selectedIds.size()) {
            terminal.newsDeleteAll();
        } else {
            for (Long id : selectedIds) {
                terminal.newsDelete(id);
            }
        }
        //  Remove selected items from the list
        if (selectedIds.contains(newsAdapter.getLastOpenedId())) {
            //  Open detail view for the first news item
            openNewsItem(0);
        }
        // The selection is emptied before the refresh, so the redrawn checkboxes are cleared.
        // setSelectionMode(false) also clears it, but only if the mode actually changes.
        selectedIds.clear();
        refreshNews();
        setSelectionMode(false);
    }

    /**
     * Notification that fragment is added to activity
     *
     * @param context Context
     */
    @Override
    @SuppressWarnings("NullableProblems")
    public void onAttach(Context context) {
        super.onAttach(context);
        //  Create adapter
        if (newsAdapter == null) {
            // The adapter is created once, on first attach. It outlives view recreation and is
            // reattached in onCreateView.
            newsAdapter = new NewsAdapter(context);
        }
    }

    @Override
    protected boolean isAllSelected() {
        return newsAdapter.getCount() != selectedIds.size();
    }

    /**
     * The 'Select all' menu item was pressed
     */
    @Override
    protected void onSelectAll() {
        if (newsAdapter == null || newsAdapter.getCount() == 0) {
            return;
        }
        // Toggle: when every item is already selected the selection is cleared; otherwise the id
        // of every row is added. A row whose message cannot be read contributes id 0.
        if (!isAllSelected()) {
            selectedIds.clear();
        } else {
            for (int i = 0; i < newsAdapter.getCount(); i++) {
                selectedIds.add(newsAdapter.getItemId(i));
            }
        }
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Enter or leave selection mode
     *
     * @param selectionMode Selection mode flag to set
     * @return true if selection mode was set
     */
    @Override
    protected boolean setSelectionMode(final boolean selectionMode) {
        // Nothing is done when the base class leaves the mode unchanged.
        if (!super.setSelectionMode(selectionMode)) {
            return false;
        }

        selectedIds.clear();
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        // Selection mode switches the list to CHOICE_MODE_NONE so that the checkboxes, not the
        // list's single-choice highlight, show what is picked. listView is assigned only in
        // onCreateView, so this must not run before the view exists.
        listView.setChoiceMode(selectionMode
                               ? ListView.CHOICE_MODE_NONE
                               : ListView.CHOICE_MODE_SINGLE);
        return true;
    }

    /**
     * Create view
     *
     * @param inflater           LayoutInflater
     * @param container          Container
     * @param savedInstanceState Saved instance state
     * @return View
     */
    @SuppressWarnings({"NullableProblems", "RedundantSuppression"})
    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        //  List view
        listView = view.findViewById(R.id.content_list);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(this);

        navigateHome();
        return view;
    }

    /**
     * Set default state of content views. If there are no news,
     * the list is hidden and a stub is shown.
     */
    public void updateEmptyState() {
        final View v = getView();
        // Before the view is created, or after it is destroyed, there is nothing to update.
        if (v == null) {
            return;
        }
        //  Hide/show list of other messages and placeholder message
        final View content = v.findViewById(R.id.content_list);
        final View empty = v.findViewById(R.id.empty_list_icon);
        final TextView emptyText = v.findViewById(R.id.empty_list_text);
        final TerminalNews terminal = Terminal.peekInstance();
        if (newsAdapter == null || newsAdapter.getCount() == 0) {
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }
            if (content != null) {
                content.setVisibility(View.GONE);
            }

            // Only the favorites case replaces the placeholder text set by the layout.
            if (emptyText != null && terminal != null && terminal.newsNeedFavorites()) {
                emptyText.setText(R.string.empty_favorites_news);
            }

            // Invariant: selectedIndex is -1 only while the list is empty. Otherwise it defaults
            // to the first item.
            selectedIndex = -1;
        } else {
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
            if (selectedIndex == -1) {
                selectedIndex = 0;
            }
        }
    }

    /**
     * An item in the list view is clicked
     *
     * @param parent   AdapterView
     * @param view     View
     * @param position Position
     * @param id       id
     */
    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {

        final TerminalNews terminal = Terminal.peekInstance();

        if (terminal == null) {
            return;
        }

        //  Get news item
        final NewsMessage newsItem = (NewsMessage) newsAdapter.getItem(position);
        if (newsItem == null) {
            return;
        } else if (isSelectionMode()) {
            super.toggleSelection(newsItem.id);
            newsAdapter.notifyDataSetChanged();
        } else {
            selectedIndex = position;
            openNewsItem(position);
        }
    }

    /**
     * One of the options item was pressed
     *
     * @param item Menu item
     * @return true if item is consumed
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == R.id.menu_news_categories) {
            navigationController.navigate(R.id.content, R.id.nav_news_categories, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.menu_news_categories);
        final TerminalNews terminal = Terminal.peekInstance();
        // Keeps the categories item's enabled state in step with the terminal each time the menu
        // is prepared.
        if (terminal != null && item != null) {
            item.setEnabled(terminal.newsGetCategoriesCount() > 0);
        }
    }
}
