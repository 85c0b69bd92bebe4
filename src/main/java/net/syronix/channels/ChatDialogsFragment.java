/*
 * Dependencies arrive through the static inject. onViewCreated builds the adapter and the search
 * panel and starts hearing search queries. onResume subscribes to Publisher channels 1008 and 1020
 * and loads; onPause unsubscribes and cancels any pending reload, so loads run only while the
 * screen is resumed. load passes showDialogs to DialogDataSource, and showDialogs sets the
 * spinner, the rows and the empty view from each result. Taps, search results and menu items end
 * in Navigator calls that carry their arguments in a Bundle.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import unnamed.ChatCallback;
import unnamed.ChatInfoArgs;
import unnamed.ChatRepository;
import unnamed.ClickListener;
import unnamed.DialogDataSource;
import unnamed.EventListener;
import unnamed.LayoutRes;
import unnamed.Navigator;
import unnamed.RenderOptions;
import unnamed.ResultWrapper;
import unnamed.SearchResultsView;
import unnamed.StringRes;
import unnamed.UiExecutor;
import unnamed.ViewIds;
import net.syronix.ui.Publisher;

/**
 * The chat tab: the user's chats, groups and channels with their unread counts, then channels of
 * their language under a header. Its menu searches the list, opens the popular channels, starts a
 * new group or channel, and logs the chat in. A system search opens the chat search screen.
 */
public class ChatDialogsFragment extends BaseMenuFragment {
    /**
     * Set by inject and read from onViewCreated on, so inject has to run before the view is built.
     */
    ChatRepository repository;
    NotificationsBase notifications;
    DialogDataSource dialogs;
    Navigator navigator;
    RenderOptions layout;
    ChannelsEventBus searchQueries;

    /**
     * The view fields are set in onViewCreated; until then adapter is null, which showDialogs
     * checks.
     */
    private DialogsAdapter adapter;
    private RecyclerView list;
    private SearchResultsView search;
    private View emptyView;
    private View loadingView;

    /**
     * Any change of the chats (1008) or of one chat (1020) loads the list again, once for a burst;
     * a new login state (1020/25) drops what was loaded for the previous one.
     */
    private final Runnable reload = this::load;
    private final EventListener dialogsListener = (id, param, data) -> {
        if (id == 25)
            dialogs.reset();
        // Cancel, then post: events at 0, 100 and 250 ms leave one load at 550 ms, which is 300 ms
        // after the last event.
        UiExecutor.instance().cancel(reload);
        UiExecutor.instance().postDelayed(reload, 300);
    };
    /** Held here: the bus keeps its listeners weakly. */
    private final ChannelsEventBus.Listener queryListener = this::onSearchQuery;

    /**
     * Static, so a caller fills every dependency in one call; none of the values is checked here.
     */
    public static void inject(ChatDialogsFragment fragment, ChatRepository repository, NotificationsBase notifications,
                              DialogDataSource dialogs, Navigator navigator, RenderOptions layout,
                              ChannelsEventBus searchQueries) {
        fragment.repository = repository;
        fragment.notifications = notifications;
        fragment.dialogs = dialogs;
        fragment.navigator = navigator;
        fragment.layout = layout;
        fragment.searchQueries = searchQueries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(LayoutRes.fragment_chat_dialogs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(ViewIds.empty_view);
        loadingView = view.findViewById(ViewIds.loading);
        list = view.findViewById(ViewIds.dialogs_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // A tap opens the item with no message to scroll to. A long press opens chat info only for
        // a ChatDialog, so other rows ignore it.
        adapter = new DialogsAdapter(repository, notifications).setListener(new ClickListener<Object>() {
            @Override
            public void onClick(Object item) {
                open(item, null);
            }

            @Override
            public void onLongClick(Object item) {
                if (item instanceof ChatDialog)
                    navigator.navigate(ViewIds.content, ViewIds.chat_info, new ChatInfoArgs(((ChatDialog) item).id).toBundle());
            }
        });
        list.setAdapter(adapter);
        // A search result pairs the item with a message id, which open uses to scroll the chat to
        // the found message.
        search = new SearchResultsView(requireActivity(), view.getContext(), view, repository, notifications, dialogs)
                .setResultCallback(new ClickListener<Pair<Object, Long>>() {
                    @Override
                    public void onClick(Pair<Object, Long> result) {
                        open(result.first, result.second);
                    }
                });
        search.setVisible(false);
        // Paired with removeListener in onDestroyView, using the same listener object, so queries
        // are heard only while a view exists.
        searchQueries.addListener(queryListener);
    }

    @Override
    public void onDestroyView() {
        searchQueries.removeListener(queryListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleRes(StringRes.tab_chat);
        Publisher.subscribe(1008, dialogsListener);
        Publisher.subscribe(1020, dialogsListener);
        // Loads on every resume, since events were not heard while the screen was paused.
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        Publisher.unsubscribe(1008, dialogsListener);
        Publisher.unsubscribe(1020, dialogsListener);
        // A reload still pending from an event would otherwise run after the screen has paused.
        UiExecutor.instance().cancel(reload);
    }

    private void load() {
        // The cast gives the method reference its target type; showDialogs handles both the
        // LOADING and the SUCCESS statuses.
        dialogs.load(0, true, true, (ChatCallback<ResultWrapper<List<Object>>>) this::showDialogs);
    }

    private void showDialogs(ResultWrapper<List<Object>> result) {
        // A result that arrives before the view is built, or after it is gone, changes nothing.
        if (adapter == null || getView() == null)
            return;
        // The spinner shows only while loading with no rows yet. A reload over 5 shown rows keeps
        // them without a spinner, and any other status hides it.
        setViewVisibleIf(loadingView, result.getStatus() == ResultWrapper.Status.LOADING && adapter.getItemCount() == 0);
        if (result.getStatus() == ResultWrapper.Status.SUCCESS) {
            // A list shown from its top stays at its top when rows come in above.
            final boolean atTop = !list.canScrollVertically(-1);
            adapter.setItems(result.getData());
            if (atTop)
                list.scrollToPosition(0);
            // Checked after setItems, so an empty result shows the empty view and a later
            // non-empty one hides it again.
            setViewVisibleIf(emptyView, adapter.getItemCount() == 0);
        }
    }

    /**
     * A chat opens at the message given (or its unread part); a group of notifications opens its
     * list.
     */
    private void open(Object item, Long messageId) {
        // Items of any other type build no arguments and open nothing.
        final Bundle args = new Bundle();
        if (item instanceof ChatDialog) {
            args.putLong("chat_id", ((ChatDialog) item).id);
            // A null or zero id opens the chat with no message to scroll to.
            if (messageId != null && messageId > 0)
                args.putLong("scroll_to_message_id", messageId);
            // In the two-pane layout the chat opens beside the list; a notification group below
            // always replaces the content.
            navigator.navigate(layout.isTwoPane() ? ViewIds.content_right : ViewIds.content, ViewIds.nav_chat, args);
        } else if (item instanceof PushDialogItem) {
            args.putString("PUSH_GROUP", ((PushDialogItem) item).getGroup());
            navigator.navigate(ViewIds.content, ViewIds.x2, args);
        }
    }

    /** The system search's query, while this screen is shown, opens the chat search with it. */
    private void onSearchQuery(String query) {
        if (getView() == null)
            return;
        final Bundle args = new Bundle();
        args.putString("MESSAGES_FILTER", query);
        args.putInt("PAGE", 0);
        navigator.navigate(ViewIds.content, ViewIds.nav_chat_search, args);
    }

    @Override
    public void onCreateMenuItems(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, ViewIds.menu_search, 1, StringRes.search).setIcon(unnamed.IconRes.ic_search);
        menu.add(Menu.NONE, ViewIds.menu_messages_search, 2, StringRes.chat_search_messages);
        menu.add(Menu.NONE, ViewIds.menu_popular_channels, 3, StringRes.popular_channels);
        menu.add(Menu.NONE, ViewIds.menu_new_group, 4, StringRes.create_group_title);
        menu.add(Menu.NONE, ViewIds.menu_new_channel, 5, StringRes.create_channel_title);
        // State 1 is logged in, as the login test checks, so the login item appears in every other
        // state.
        if (repository.getLoginState() != 1)
            menu.add(Menu.NONE, ViewIds.menu_chat_login, 6, StringRes.chat_login);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == ViewIds.menu_search) {
            // Toggles on whether the panel is on screen now, so a second press hides it.
            search.setShown(!search.getView().isShown());
        } else if (id == ViewIds.menu_messages_search) {
            // Opens the system search box; a query that comes back through searchQueries reaches
            // onSearchQuery.
            requireActivity().startSearch(null, false, null, false);
        } else if (id == ViewIds.menu_popular_channels) {
            navigator.navigate(ViewIds.content, ViewIds.popularChannelsFragment, null);
        } else if (id == ViewIds.menu_new_group || id == ViewIds.menu_new_channel) {
            final Bundle args = new Bundle();
            // One create screen serves both: type 3 for a channel, 2 for a group.
            args.putInt("type", id == ViewIds.menu_new_channel ? 3 : 2);
            navigator.navigate(ViewIds.content, ViewIds.chat_create_graph, args);
        } else if (id == ViewIds.menu_chat_login) {
            new ChatLoginDialog().show(getChildFragmentManager(), null);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
