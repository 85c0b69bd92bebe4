/*
 * Search screen with two tabs. The messages tab's RecyclerView lists filtered notifications
 * followed by filtered dialog messages. The channels tab's ListView shows featured dialogs, a
 * separator row and regular dialogs. A query from the ChannelsEventBus is stored, sent to the
 * navigator along with the current page, and applied to both the notification and dialog filters,
 * after which counts and view visibility are refreshed. While the fragment is resumed, publisher
 * events on topic 1020 update both adapters, and the channels lists arrive as the data of events
 * 22 and 29.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatItemView;
import unnamed.ChatRepository;
import unnamed.IconRes;
import unnamed.LayoutRes;
import unnamed.MenuIconProvider;
import unnamed.Navigator;
import unnamed.PermissionHelper;
import unnamed.PublisherListener;
import unnamed.Refreshable;
import unnamed.RenderOptions;
import unnamed.Strings;
import unnamed.ViewIds;
import net.syronix.metatrader5.ui.common.TabBar;
import net.syronix.ui.Publisher;

public class ChatSearchFragment extends SearchBaseFragment implements PublisherListener, AdapterView.OnItemClickListener  {
  /**
   * Static, so the last selected page outlives this fragment instance and is the default when the
   * arguments carry no PAGE.
   */
  private static int currentPage = 0;
  PermissionHelper searchCache;

  NotificationsBase notifications;
  ChatRepository dialogs;
  Navigator navigator;
  RenderOptions layoutMode;
  ChannelsEventBus fragmentResults;

  /**
   * Kept in a field so that onDestroyView removes the same listener that onViewCreated added.
   */
  private final ChannelsEventBus.Listener filterListener = query -> {
    onFilterChanged(query);
  };

  /**
   * Rows are laid out as featured dialogs, then one separator row only when both lists are
   * non-empty, then regular dialogs.
   */
  private static class DialogListAdapter extends BaseAdapter {
    /**
     * These values double as view-type indices, so they must stay below getViewTypeCount, which
     * returns 3.
     */
    private static int
        TYPE_FEATURED = 0,
        TYPE_REGULAR = 1,
        TYPE_SEPARATOR = 2;

    private final Context context;
    private final ChatRepository dialogRepo;
    private final NotificationsBase notifications;

    private List<ChatDialog> dialogs;
    private List<ChatDialog> featuredDialogs;

    public DialogListAdapter(Context context, ChatRepository dialogs, NotificationsBase notifications) {
      this.context = context;
      this.dialogRepo = dialogs;
      this.notifications = notifications;

      setFeaturedDialogs(null);
      setDialogs(null);
    }

    /**
     * Drops each regular dialog whose id also appears among the featured ones, so a dialog is
     * listed once. After a removal the index steps back so that the element that slid into slot t
     * is checked; for example, after removing index 2 of 5, the new index 2 is examined next. The
     * list passed to setDialogs is changed in place.
     */
    private void removeDuplicates() {
      if (featuredDialogs == null || dialogs == null) {
        return;
      }
      for (int t = 0; t < dialogs.size(); t++) {
        final long id = dialogs.get(t).id;
        for (int i = 0; i < featuredDialogs.size(); i++) {
          if (featuredDialogs.get(i).id == id) {
            dialogs.remove(t--);
            break;
          }
        }
      }
    }

    /**
     * Reuses convertView when the ListView supplies one for the separator type; otherwise it
     * inflates the separator layout.
     */
    private View getHeaderView(View view, ViewGroup parent) {
      if (view == null) {
        LayoutInflater inflater =
          (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(LayoutRes.list_separator, parent, false);
      }
      TextView separatorText = (TextView)view.findViewById(ViewIds.separator_title);
      if (separatorText != null) {
        separatorText.setText(Strings.channels_separator);
      }
      return view;
    }

    /**
     * Null becomes an empty list, so getCount and getItem never see null; each setter runs
     * deduplication again against the other list.
     */
    public void setDialogs(List<ChatDialog> list) {
      if (list == null) {
        dialogs = new ArrayList<>();
      } else {
        dialogs = list;
      }
      removeDuplicates();
      notifyDataSetInvalidated();
    }

    public void setFeaturedDialogs(List<ChatDialog> list) {
      if (list == null) {
        featuredDialogs = new ArrayList<>();
      } else {
        featuredDialogs = list;
      }
      removeDuplicates();
      notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
      // For example, 2 featured and 3 regular dialogs give 6 rows, while 0 featured and 3 regular
      // give 3 rows with no separator.
      return
        dialogs.size() +
        featuredDialogs.size() +
        (dialogs.size() > 0 && featuredDialogs.size() > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
      // With 2 featured and 3 regular dialogs, positions 0–1 are featured, position 2 is the
      // separator and returns null, and positions 3–5 map to regular indices 0–2.
      if (position < featuredDialogs.size()) {
        return featuredDialogs.get(position);
      }
      int index = position - featuredDialogs.size();
      if (featuredDialogs.size() > 0) {
        // Separator row
        if (index == 0) {
          return null;
        }
        index--;
      }
      return dialogs.get(index);
    }

    @Override
    public long getItemId(int i) {
      // The row position serves as the id, so an id follows the position rather than the dialog
      // when the lists change.
      return i;
    }

    @Override
    public int getItemViewType(int position) {
      // The separator check comes first because the separator sits at featuredDialogs.size(), the
      // first position after the featured rows.
      if (dialogs.size() > 0 && featuredDialogs.size() > 0 && position == featuredDialogs.size()) {
        return TYPE_SEPARATOR;
      }
      if (position < featuredDialogs.size()) {
        return TYPE_FEATURED;
      }
      return TYPE_REGULAR;
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final int type = getItemViewType(position);
      if (type == TYPE_SEPARATOR) {
        return getHeaderView(convertView, parent);
      }

      // Only featured and regular rows reach this point, so getItem returns a dialog here, not the
      // separator's null.
      final ChatDialog data = (ChatDialog)getItem(position);

      ChatItemView chatView;
      // A recycled ChatItemView is bound again; anything else, including a null convertView, gets
      // a new view.
      if (convertView instanceof ChatItemView) {
        chatView = (ChatItemView)convertView;
      } else {
        chatView = new ChatItemView(context, dialogRepo, notifications);
      }
      chatView.setUnreadMarkEnable(false);
      chatView.setData(data);
      // The divider is hidden only under the last featured row, for example position 1 when there
      // are 2 featured dialogs.
      chatView.setDividerVisible(type != TYPE_FEATURED || position + 1 != featuredDialogs.size());

      if (type == TYPE_REGULAR) {
        // Regular rows show the dialog's description as their subtitle.
        chatView.setSubtitle(data.description);
      }
      return chatView;
    }
  }

  /**
   * The index matches the tab index: 0 is the messages page and 1 is the dialog list. selectTab
   * shows only the selected view.
   */
  private View[] tabViews = new View[2];

  private RecyclerView resultsList;
  private ListView dialogList;

  private TabBar tabBar;

  private View loadingView;
  private View emptyView;

  private SearchPagerAdapter searchAdapter;
  private DialogListAdapter dialogAdapter;

  private String filterText;
  /**
   * Set by event 22 and cleared when the channels tab is selected; updateViewVisibility uses it to
   * choose between the loading, empty and list views.
   */
  private boolean searchPending = false;

  /**
   * Indexes results as notifications first, then dialog messages, using the counts captured by
   * refreshCounts.
   */
  private class SearchPagerAdapter extends BaseSearchPagerAdapter {
    private int dialogCount = 0;
    private int notificationCount = 0;
    private String query;

    public SearchPagerAdapter(PermissionHelper searchCache) {
      super(null, null, ChatSearchFragment.this.getActivity(), searchCache, null, ChatSearchFragment.this.dialogs,
          ChatSearchFragment.this.messageFormatter, ChatSearchFragment.this.userCache,
          ChatSearchFragment.this.imageLoader, ChatSearchFragment.this.fileManager,
          ChatSearchFragment.this.linkHandler, ChatSearchFragment.this.settings);
    }

    @Override
    protected Object loadItem(int index, boolean async) {
      // For example, with 3 notifications, index 3 asks for filtered message 0.
      if (index < notificationCount) {
        return notifications.getFiltered(index);
      }

      return dialogs.getFilteredMessage(index - notificationCount);
    }

    @Override
    protected boolean isHostReady() { return isReady(); }

    /**
     * A null query resets both counts to zero, so the messages tab shows no results; counts are
     * read after applyFilter has filtered both sources.
     */
    public void refreshCounts() {
      query = filterText;

      if (query != null) {
        notificationCount = notifications.filteredCount();
        dialogCount = (int) dialogs.getFilteredCount();
      } else {
        dialogCount = 0;
        notificationCount = 0;
      }
    }

    @Override
    public int getTotalCount() {
      return notificationCount + dialogCount;
    }
  }

  /**
   * On the messages tab the loading view stands in whenever there are no results, and the empty
   * view stays hidden. On the channels tab, searchPending false with no rows shows loading;
   * searchPending true shows the empty view for no rows or the list for some; searchPending false
   * with rows hides all three. Without a tab bar, tab 0 is used.
   */
  private void updateViewVisibility() {
    int tabIdx = 0;
    if (tabBar != null) {
      tabIdx = tabBar.getSelected();
    }
    if (tabIdx == 0) {
      boolean hasData = (searchAdapter != null && searchAdapter.getTotalCount() > 0);
      emptyView.setVisibility(View.GONE);
      loadingView.setVisibility(hasData ? View.GONE : View.VISIBLE);
      resultsList.setVisibility(hasData ? View.VISIBLE : View.GONE);
    } else if (tabIdx == 1) {
      boolean hasData = (dialogAdapter != null && dialogAdapter.getCount() > 0);
      emptyView.setVisibility(!searchPending || hasData ? View.GONE : View.VISIBLE);
      loadingView.setVisibility(searchPending || hasData ? View.GONE : View.VISIBLE);
      dialogList.setVisibility(searchPending && hasData ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Records the query, then navigates with the query and the page (0 for the messages tab,
   * otherwise 1), then applies the filter to this fragment.
   */
  private void onFilterChanged(String query) {
    filterText = query;
    final Bundle bundle = new Bundle();
    bundle.putString("MESSAGES_FILTER", query);

    bundle.putInt("PAGE", tabBar.getSelected() == 0 ? 0 : 1);

    navigator.navigate(ViewIds.content, ViewIds.nav_chat_search, bundle);

    applyFilter(query);
  }

  private void applyFilter(String query) {
    // Returns while the fragment is not added, since getString and the adapter below need a host.
    if (!isAdded()) {
      return;
    }
    notifications.filter(query);
    dialogs.applyFilter(query);

    // Uses filterText rather than query; the two hold the same value on both paths that call this
    // method.
    setTitle(getString(Strings.search_results_for) + " " + filterText);

    searchAdapter.refreshCounts();
    searchAdapter.refreshItems();
    updateViewVisibility();
  }

  /**
   * currentPage is recorded before the view check, so a selection made before the views exist
   * still becomes the default page.
   */
  private void selectTab(int idx) {
    currentPage = idx;

    if (resultsList == null || dialogList == null) {
      return;
    }

    for (int i = 0; i < tabViews.length; i++) {
      if (tabViews[i] != null) {
        tabViews[i].setVisibility(idx == i ? View.VISIBLE : View.GONE);
      }
    }

    // Choosing the channels tab clears searchPending, so the list stays hidden until event 22 sets
    // the flag again. The repository is called with the current filter and the list's view id.
    if (idx == 1) {
      searchPending = false;
      dialogs.hasPermission(filterText, dialogList.getId());
    }

    updateViewVisibility();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The filter is applied before subscribing, and selectTab runs last so that visibility
    // reflects the fresh counts.
    if (getActivity() instanceof Refreshable) {
      ((Refreshable)getActivity()).refresh();
    }
    setTitle(Strings.search);
    updateTabVisibility();

    applyFilter(filterText);

    // Paired with the unsubscribe in onPause, so events on this topic arrive only while the
    // fragment is resumed.
    Publisher.subscribe(1020, this);

    selectTab(tabBar == null ? 0 : tabBar.getSelected());
  }

  @Override
  public void onPause() {
    super.onPause();
    Publisher.unsubscribe(1020, this);
  }

  @Override
  public void onDestroyView() {
    fragmentResults.removeListener(filterListener);
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View root, Bundle savedInstanceState) {
    // Arguments replace the stored filter and page; the PAGE default is the static currentPage, so
    // a missing key keeps the last page.
    fragmentResults.addListener(filterListener);

    Bundle arg = getArguments();
    if (arg != null) {
      filterText = arg.getString("MESSAGES_FILTER");
      currentPage = arg.getInt("PAGE", currentPage);
    }
    super.onViewCreated(root, savedInstanceState);

    dialogAdapter = new DialogListAdapter(getActivity(), dialogs, notifications);
    searchAdapter = new SearchPagerAdapter(searchCache);

    resultsList = (RecyclerView)root.findViewById(ViewIds.search_results);
    dialogList = (ListView)root.findViewById(ViewIds.dialogs_list);
    loadingView = root.findViewById(ViewIds.loading);
    emptyView = root.findViewById(ViewIds.empty);
    tabViews[0] = root.findViewById(ViewIds.tab_messages_page);
    // The ListView itself serves as the channels tab page.
    tabViews[1] = dialogList;
    tabBar = (TabBar)root.findViewById(ViewIds.tab_bar);

    if (dialogList != null) {
      dialogList.setAdapter(dialogAdapter);
      dialogList.setOnItemClickListener(this);
    }

    if (tabBar != null) {
      tabBar.setOnItemSelected(this);
      // Restores the page recorded in currentPage, which comes from the arguments or an earlier
      // instance.
      tabBar.setSelected(currentPage);
    }

    if (resultsList != null) {
      resultsList.setLayoutManager(new LinearLayoutManager(root.getContext()));
      resultsList.setAdapter(searchAdapter);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    MenuItem item = menu.add(Menu.NONE, ViewIds.menu_search, 1, null);
    item.setIcon(new MenuIconProvider(getContext()).getIcon(IconRes.ic_search));
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public void onEvent(int id, int param, Object data) {
    // Events are ignored when there is no activity. Id 0 redraws the dialog list, ids 4 and 5
    // reload the message results, and ids 22 and 29 deliver the regular and featured dialog lists
    // as their data.
    if (getActivity() == null) {
      return;
    }

    updateTabVisibility();

    if (id == 0) {
      dialogAdapter.notifyDataSetChanged();
    }
    else if (id == 4 ||
             id == 5) {
      searchAdapter.refreshItems();
      refreshContent();
    }
    else if (id == 22) {
      searchPending = true;
      // The data object is cast unchecked to a dialog list; the adapter keeps this list and
      // removes featured duplicates from it.
      dialogAdapter.setDialogs((List<ChatDialog>)data);
      updateViewVisibility();
    }
    else if (id == 29) {
      dialogAdapter.setFeaturedDialogs((List<ChatDialog>)data);
      updateViewVisibility();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutRes.fragment_chat_search, container, false);
  }

  public void updateTabVisibility() {
    if (tabBar == null) {
      return;
    }

    // Login state 2 hides the tab bar and selects the messages tab; otherwise the bar is shown
    // only in a single-pane layout.
    if (dialogs.getLoginState() == 2) {
      tabBar.setVisibility(View.GONE);
      tabBar.setSelected(0);
    } else {
      if (layoutMode.isTwoPane()) {
        tabBar.setVisibility(View.GONE);
      } else {
        tabBar.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == ViewIds.tab_messages) {
      selectTab(0);
    } else
    if (id == ViewIds.tab_channels) {
      selectTab(1);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The separator row gives null, so it is ignored along with anything that is not a dialog.
    Object item = dialogAdapter == null ? null : dialogAdapter.getItem(position);
    if (!(item instanceof ChatDialog)) {
      return;
    }

    final ChatDialog chat = (ChatDialog)item;
    dialogs.canPostTo(chat);

    // Check that the dialog still exists
    if (dialogs.getDialogById(chat.id) == null) {
      return;
    }

    // Open chat panel
    Bundle args = new Bundle();
    args.putLong("chat_id", chat.id);

    // Two-pane layouts open the chat in the right pane; otherwise the chat replaces the main
    // content.
    int panel = layoutMode.isTwoPane() ? ViewIds.content_right : ViewIds.content;
    navigator.navigate(panel, ViewIds.nav_chat, args);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Activity activity = getActivity();
    if (activity == null) {
      return super.onOptionsItemSelected(item);
    }

    if (item.getItemId() == ViewIds.menu_search) {
      // Opens the activity's search UI with no initial query.
      activity.startSearch(null, false, null, false);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
