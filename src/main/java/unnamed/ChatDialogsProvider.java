/*
 * Supplies the data for a chat list screen and its search. load and search first tell the callback
 * about a loading or cached state, then do the real work on the BackgroundExecutor and post the
 * final result through UiExecutor. A load takes a local snapshot from ChatRepository through
 * ChatListMapper. It can then fetch suggested dialogs for the default locale and append their
 * mapped items to the cached list. Search covers local messages for tab 1 and remote results plus
 * local chats for other tabs, and NotificationsBase adds push items when allowed. The load and
 * sync paths share cachedItems, searchResults, suggestions and loading, and reset clears the first
 * two.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PushDialogItem;

public class ChatDialogsProvider implements DialogDataSource {

    private final ChatRepository dataSource;

    private final ChatListMapper mapper;

    private final NotificationsBase notifications;

    private final BackgroundExecutor executor;

    /**
     * Latest list the load callback gets. It is null after reset, and a late onAllItemsLoaded then
     * drops its result.
     */
    private List<Object> cachedItems;

    /**
     * Items from the last sync answer, stored even when null. When non-null, later syncs remap
     * suggestions instead of sending a new request.
     */
    private List<Object> searchResults;

    /**
     * Last non-empty array from loadDialogsForLocale. It is kept so it can be mapped again against
     * a newer cachedItems.
     */
    private ChatDialog[] suggestions;

    /**
     * True while a locale request is outstanding. onDialogsResult clears it on every outcome.
     */
    private boolean loading;

    public ChatDialogsProvider(ChatRepository chatDataSource,
                               NotificationsBase notifications,
                               ChatListMapper mapper,
                               BackgroundExecutor backgroundExecutor) {
        dataSource = chatDataSource;
        this.notifications = notifications;
        this.mapper = mapper;
        this.executor = backgroundExecutor;
    }

    @Override
    public void load(int tab, boolean pushEnabled, boolean syncEnabled,
                     ChatCallback<ResultWrapper<List<Object>>> callback) {
        if (callback != null) {
            // With tab -1 and a non-empty cache, the old items are shown at once instead of a
            // loading state, until loadItems replaces them.
            if (tab == -1 && !(cachedItems == null || cachedItems.isEmpty())) {
                callback.onResult(ResultWrapper.success(cachedItems));
            } else {
                callback.onResult(ResultWrapper.loading());
            }
        }
        cachedItems = new ArrayList<>();
        executor.execute(() -> loadItems(tab, pushEnabled, callback, syncEnabled));
    }

    @Override
    public void reset() {
        cachedItems = null;
        searchResults = null;
    }

    @Override
    public void search(String query, int tab, boolean allowRemoteSearch,
                       ChatCallback<ResultWrapper<List<Object>>> callback) {
        if (callback != null) {
            callback.onResult(ResultWrapper.loading());
        }
        executor.execute(() -> searchDialogs(tab, query, allowRemoteSearch, callback));
    }

    private void loadItems(int type, boolean pushEnabled,
                           ChatCallback<ResultWrapper<List<Object>>> callback,
                           boolean syncEnabled) {
        cachedItems = loadSnapshot(type);
        // With push enabled and no local items, nothing is posted here, so the callback stays in
        // the loading state unless the sync path below delivers.
        if (!cachedItems.isEmpty() || !pushEnabled) {
            UiExecutor.instance().post(() -> postCurrentItems(callback));
        }
        if (syncEnabled) {
            loadItemsIfNeeded(items -> onAllItemsLoaded(callback, items));
        }
    }

    private List<Object> loadSnapshot(int type) {
        List<Object> result = new ArrayList<>();
        // Tab -1 is passed as the syncOnly flag. The mapper runs only when loadDialogs returns
        // true; otherwise the list comes back unmapped, as the repository left it.
        boolean syncOnly = type == -1;
        return dataSource.loadDialogs(syncOnly, result) ? mapper.mapLoaded(result, type) : result;
    }

    private void loadItemsIfNeeded(ChatCallback<List<Object>> callback) {
        // A non-null searchResults is reused with no new request, mapped again so that the chats
        // joined since are left out. A call made while a request is in flight gets no callback.
        if (searchResults != null) {
            callback.onResult(mapper.mapDialogArray(suggestions, cachedItems));
        } else if (!loading) {
            loading = true;
            dataSource.loadDialogsForLocale(Locale.getDefault(),
                    dialogs -> onDialogsResult(callback, dialogs));
        }
    }

    /**
     * A null or empty array gives the callback null and keeps the previous suggestions. loading is
     * cleared in both cases, so the next sync may request again.
     */
    void onDialogsResult(ChatCallback<List<Object>> callback,
                                 ChatDialog[] dialogs) {
        boolean result = dialogs != null && dialogs.length > 0;
        if (result) {
            suggestions = dialogs;
            List<Object> res = mapper.mapDialogArray(dialogs, cachedItems);
            if (callback != null) {
                callback.onResult(res);
            }
        } else if (callback != null) {
            callback.onResult(null);
        }
        loading = false;
    }

    private void searchDialogs(int tab, String query, boolean allowRemoteSearch,
                               ChatCallback<ResultWrapper<List<Object>>> callback) {
        // Tab 1 searches local messages and every other tab value takes the remote path. Both
        // paths end by posting to the UI thread.
        if (tab == 1) {
            searchLocal(query, tab, allowRemoteSearch,
                    result -> deliverResultAsync(callback, result));
        } else {
            searchRemote(query, tab, allowRemoteSearch,
                    result -> deliverResultOnMain(callback, result));
        }
    }

    private void searchLocal(String query, int tab,
                             boolean allowRemoteSearch,
                             ChatCallback<List<Object>> callback) {
        List<Object> result = new ArrayList<>();

        ArrayList<ChatMessage> messages = new ArrayList<>();
        if (dataSource.searchMessages(query, true, messages)) {
            result.addAll(mapper.mapMessages(messages, tab));
        }

        // Push items are merged only when allowed and found. Only then does the mapper sort the
        // combined list; otherwise the mapped messages keep their order.
        if (allowRemoteSearch) {
            List<PushDialogItem> searchDialogItems = new ArrayList<>();
            if (notifications.searchMessages(query, searchDialogItems) &&
                    !searchDialogItems.isEmpty()) {
                result.addAll(searchDialogItems);
                mapper.sortItems(result);
            }
        }

        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void searchRemote(String query, int tab,
                              boolean allowRemoteSearch,
                              ChatCallback<List<Object>> callback) {
        // The list is filled inside the repository callback, so nothing is delivered until
        // loadSearchResults calls back.
        List<Object> result = new ArrayList<>();
        dataSource.loadSearchResults(query, dialogs ->
                collectSearchResults(result, tab, query, allowRemoteSearch, callback, dialogs));
    }

    /**
     * A null result becomes an empty wrapper and anything else a success wrapper.
     */
    private static void deliverResult(ChatCallback<ResultWrapper<List<Object>>> callback,
                                      List<Object> result) {
        if (callback != null) {
            if (result != null) {
                callback.onResult(ResultWrapper.success(result));
            } else {
                callback.onResult(ResultWrapper.empty());
            }
        }
    }

    private void collectSearchResults(List<Object> result,
                                      int tab, String query,
                                      boolean pushEnabled,
                                      ChatCallback<List<Object>> callback,
                                      List<ChatDialog> dialogs) {
        // No sorting is done here. Items go in source order: remote dialogs (skipped when null),
        // then local chats matching the query, then push groups when the fourth argument is true.
        if (dialogs != null) {
            result.addAll(mapper.mapDialogList(dialogs, tab));
        }

        ArrayList<ChatDialog> chats = new ArrayList<>();
        if (dataSource.searchChats(query, chats)) {
            result.addAll(mapper.mapDialogList(chats, tab));
        }

        if (pushEnabled) {
            ArrayList<PushDialogItem> searchDialogItems = new ArrayList<>();
            if (notifications.searchGroups(query, searchDialogItems)) {
                result.addAll(searchDialogItems);
            }
        }

        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void postCurrentItems(ChatCallback<ResultWrapper<List<Object>>> callback) {
        if (callback != null) {
            callback.onResult(ResultWrapper.success(cachedItems));
        }
    }

    /**
     * Delivers only when onAllItemsLoaded stored non-null items. It then sends the merged
     * cachedItems, not the suggestion list alone.
     */
    private void postFilteredItems(ChatCallback<ResultWrapper<List<Object>>> callback) {
        if (searchResults != null && callback != null) {
            callback.onResult(ResultWrapper.success(cachedItems));
        }
    }

    private void onAllItemsLoaded(ChatCallback<ResultWrapper<List<Object>>> callback, List<Object> items) {
        // A reset between the request and its answer nulls cachedItems, and the answer is
        // discarded.
        if (cachedItems == null) {
            return;
        }
        // Storing null here makes the next sync send a new request instead of remapping old
        // suggestions.
        searchResults = items;
        if (items != null) {
            // Builds a new list so the one postCurrentItems may already have delivered stays as it is.
            List<Object> merged = new ArrayList<>(cachedItems);
            // For example, a 3-item snapshot plus 2 suggestion items gives a 5-item list, with the
            // snapshot first.
            merged.addAll(items);
            cachedItems = merged;
        }
        UiExecutor.instance().post(() -> postFilteredItems(callback));
    }

    private static void deliverResultSync(ChatCallback<ResultWrapper<List<Object>>> callback,
                                          List<Object> result) {
        if (callback != null) {
            if (result != null) {
                callback.onResult(ResultWrapper.success(result));
            } else {
                callback.onResult(ResultWrapper.empty());
            }
        }
    }

    private static void deliverResultOnMain(ChatCallback<ResultWrapper<List<Object>>> callback,
                                            List<Object> result) {
        // Used for remote search results. The wrapping into success or empty happens on the UI
        // thread.
        UiExecutor.instance().post(() -> deliverResultSync(callback, result));
    }

    private static void deliverResultAsync(ChatCallback<ResultWrapper<List<Object>>> callback,
                                           List<Object> result) {
        // Used for local message search. It also posts through UiExecutor, so delivery is on the
        // UI thread as well.
        UiExecutor.instance().post(() -> deliverResult(callback, result));
    }
}
