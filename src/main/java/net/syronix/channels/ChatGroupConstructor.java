/*
 * Runs the member-picking step of creating a group or channel: search queries go to the chat
 * repository, and tapped results toggle users in an ordered selection shown as removable chips.
 * The create button sends that selection along with the group or channel data from the fragment
 * arguments and the image from a view model scoped to the creation navigation graph. The result
 * comes back later through a listener subscribed under key 1020 between onStart and onStop. That
 * listener either opens the new chat or shows an error toast, and it re-enables the button that
 * creation disabled.
 */
package net.syronix.channels;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelInfo;
import unnamed.ChatAdapter;
import unnamed.ChatRepository;
import unnamed.FragmentHost;
import unnamed.GroupInfo;
import unnamed.LayoutRes;
import unnamed.NavigationController2;
import unnamed.NotificationSettings;
import unnamed.PublisherListener;
import unnamed.RenderOptions;
import unnamed.SearchTextWatcher;
import unnamed.StringRes;
import unnamed.UserChipView;
import unnamed.ViewIds;
import net.syronix.ui.Publisher;

/**
 * This Fragment is responsible for creating new group chat objects. The fragment receives
 * information about a new group or channel from the previous fragment, lets the user pick the
 * members and sends the creation request when the creation button is pressed.
 */
public class ChatGroupConstructor extends BaseChatFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds users in the order they were picked; its indexes must match the chip children of
     * selectedUsersContainer, because removeUser removes the view at the same index it removes
     * from this list.
     */
    private final List<ChatUser> selectedUsers = new ArrayList<>();
    /**
     * Nothing in this class assigns these four, yet onViewCreated, onStop, createChat and the
     * event listener dereference them without null checks, so they must be set before the view is
     * created.
     */
    NavigationController2 navController;
    RenderOptions screenInfo;
    NotificationSettings dataProvider;
    ChatRepository chatManager;
    private ViewGroup selectedUsersContainer;
    private ChatSearchView searchResults;
    private View emptyView;
    private View submitButton;
    private EditText searchInput;
    private ImageView clearButton;
    private ChatCreateViewModel viewModel;

    /**
     * One listener is shared by all chips, and the clicked chip is told apart by its tag.
     */
    private final View.OnClickListener userRemoveListener = this::onRemoveUserClick;

    /**
     * Registered in onResume and removed in onPause, so events only arrive between those two calls. Every id
     * 18 event re-enables the submit button, whatever its outcome.
     */
    private final PublisherListener chatEventListener = new PublisherListener() {
        @Override
        public void onEvent(int id, int what, Object object) {
            // An event arriving with no attached activity is dropped, since the toasts below need
            // the activity as context.
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (id == 18) {
                // A ChatDialog payload opens that chat, passing its id under "chat_id".
                if (object instanceof ChatDialog) {
                    final ChatDialog dialog = (ChatDialog) object;
                    final Bundle data = new Bundle();
                    data.putLong("chat_id", dialog.id);
                    final NavOptions.Builder builder = new NavOptions.Builder();
                    // On phones the options pop back to the start destination while keeping it, so
                    // the creation screens leave the stack; on tablets the current entry is popped
                    // directly before navigating, and the options carry no pop-up target.
                    if (!screenInfo.isTablet()) {
                        builder.setPopUpTo(dataProvider.getStartDestination(), false);
                    } else {
                        navController.popBackStack();
                    }
                    final int chatFragmentId = screenInfo.isTablet() ? ViewIds.chat_dialog_tablet : ViewIds.chat_dialog;
                    navController.navigate(
                            ViewIds.content, chatFragmentId, data, builder.build());
                } else {
                    // Without a dialog, a what of -13 shows the rejected message and leaves this
                    // screen; any other value shows the failure message and keeps the screen and
                    // selection, and the re-enabled button allows another attempt.
                    if (-13 == what) {
                        Toast.makeText(activity, StringRes.create_chat_rejected, Toast.LENGTH_SHORT).show();
                        navController.popBackStack();
                    } else {
                        Toast.makeText(activity, StringRes.create_chat_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for every id 18 event, success or failure, undoing the disable done in
                // createChat.
                submitButton.setEnabled(true);
            } else if (id == 16) {
                // Id 16 events only produce a toast, and only when what is -9; the submit button
                // is left as it is.
                if (what == -9) {
                    Toast.makeText(activity, StringRes.request_denied, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    public ChatGroupConstructor() {
        super(2);
    }

    /**
     * The member search has no chat list of its own to scroll.
     */
    @Override
    protected ChatAdapter getChatAdapter() {
        return null;
    }

    /**
     * Members are taken out one by one, with their chips; there is no selection mode to delete.
     */
    @Override
    protected void deleteSelected() {
    }

    /**
     * Appends the user to the end of both the selection and the chip container, which keeps their
     * indexes aligned; a missing activity, a null user or an id already selected changes nothing.
     */
    private void addUser(ChatUser user) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (user == null) {
            return;
        }

        // Prevent from inserting the same user twice.
        for (int i = 0; i < selectedUsers.size(); i++) {
            final ChatUser selectedUser = selectedUsers.get(i);
            if (selectedUser.id == user.id) {
                return;
            }
        }

        selectedUsers.add(user);
        final UserChipView view = new UserChipView(activity, chatManager);
        view.setUser(user);
        view.setOnClickListener(userRemoveListener);
        selectedUsersContainer.addView(view);
        searchResults.setSelectedUsers(selectedUsers);
    }

    /**
     * Sends one creation request: a "channel" argument wins over "group" when both are present,
     * and either one gets the selected ids in pick order plus the image the shared view model
     * holds. With no arguments at all there is nothing to create, so the screen is popped instead.
     */
    private void createChat() {
        if (getView() == null) {
            return;
        }
        Bundle data = getArguments();
        if (data == null) {
            navController.popBackStack();
            return;
        }
        final GroupInfo group = (GroupInfo) data.getSerializable("group");
        final ChannelInfo channel =
                (ChannelInfo) data.getSerializable("channel");
        final Bitmap profileImage = viewModel.getImage().getValue();
        if (channel != null) {
            chatManager.createChannel(channel, profileImage, getSelectedUserIds(), null);
        } else if (group != null) {
            chatManager.createGroup(group, profileImage, getSelectedUserIds(), null);
        }
        // Stays disabled until the listener gets an id 18 event, so repeated taps cannot send
        // another request while one is outstanding.
        submitButton.setEnabled(false);
    }

    /**
     * Matches by id, not by reference, so a different ChatUser object with the same id removes the
     * entry together with the chip at the same index; null and unknown ids are ignored.
     */
    private void removeUser(ChatUser user) {
        if (user == null) {
            return;
        }
        for (int i = 0; i < selectedUsers.size(); i++) {
            ChatUser selectedUser = selectedUsers.get(i);
            if (selectedUser.id == user.id) {
                selectedUsers.remove(i);
                selectedUsersContainer.removeViewAt(i);
                searchResults.setSelectedUsers(selectedUsers);
                return;
            }
        }
    }

    /**
     * Prefers the group title over the channel title; it returns null for null arguments or when
     * neither key holds the expected type, and onStart then falls back to the default title
     * resource.
     */
    private String getChatTitle(final Bundle data) {
        if (data != null) {
            final Serializable groupSerializable =
                    data.getSerializable("group");
            if (groupSerializable instanceof GroupInfo) {
                return ((GroupInfo) groupSerializable).getTitle();
            }
            final Serializable chatSerializable =
                    data.getSerializable("channel");
            if (chatSerializable instanceof ChannelInfo) {
                return ((ChannelInfo) chatSerializable).getTitle();
            }
        }
        return null;
    }

    /**
     * Copies the ids in selection order; with nothing selected the request gets an empty list.
     */
    private List<Long> getSelectedUserIds() {
        final List<Long> ids = new ArrayList<>(selectedUsers.size());
        for (int i = 0; i < selectedUsers.size(); i++) {
            ids.add(selectedUsers.get(i).id);
        }
        return ids;
    }

    @Override
    public void onStart() {
        super.onStart();
        String title = getChatTitle(getArguments());
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitleRes(StringRes.create_group_title);
        }
        if (getActivity() instanceof FragmentHost) {
            ((FragmentHost) getActivity()).onFragmentResumed();
        }
        // Subscribing here and unsubscribing in onStop means the listener is attached only while
        // the fragment is started.
        Publisher.subscribe(1020, chatEventListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        Publisher.unsubscribe(1020, chatEventListener);
        chatManager.saveCaches();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        selectedUsersContainer = rootView.findViewById(ViewIds.selected_users);
        emptyView = rootView.findViewById(ViewIds.empty_view);
        searchResults = rootView.findViewById(ViewIds.search_results);
        if (searchResults != null) {
            searchResults.setMql5Chat(chatManager);
            searchResults.setOnItemClickListener(this);
        }
        searchInput = rootView.findViewById(ViewIds.search_input);
        clearButton = rootView.findViewById(ViewIds.clear_button);

        // Search edit and its clear button.
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        clearButton.setOnClickListener(this::clearSearchText);
        // This must run after emptyView and searchResults are found, because it sets their
        // visibility; the null query shows the empty view and asks the repository for the initial
        // range.
        runSearch(null, ViewIds.search_results);

        // Creation button.
        submitButton = rootView.findViewById(ViewIds.create_button);
        if (submitButton != null) {
            // The fragment itself is the click listener, so a tap goes through onClick to
            // createChat.
            submitButton.setOnClickListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the view model to the chat_create_graph back stack entry gives every destination
        // in that graph the same instance; getBackStackEntry throws if that graph is not on the
        // back stack.
        NavBackStackEntry entry =
                NavHostFragment.findNavController(this).getBackStackEntry(ViewIds.chat_create_graph);
        ViewModelProvider.Factory factory = HiltViewModelFactory.createInternal(requireActivity(), entry, entry.getArguments(), entry.getDefaultViewModelProviderFactory());
        viewModel = new ViewModelProvider(entry, factory).get(ChatCreateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.chat_group_constructor, container, false);
    }

    @Override
    public void onClick(View v) {
        createChat();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ChatUser user = searchResults.getUser(position);
        // Results without a login cannot be selected.
        if (user == null || user.login == null) {
            return;
        }
        // If the user is already in the list, simply remove him.
        for (int i = 0; i < selectedUsers.size(); i++) {
            final ChatUser selectedUser = selectedUsers.get(i);
            if (selectedUser.id == user.id) {
                removeUser(user);
                return;
            }
        }

        addUser(user);
        // Only an add clears the search text; a removal keeps the current query and results.
        searchInput.setText("");
    }

    private void onRemoveUserClick(View v) {
        // Only a view tagged with a ChatUser removes anything; a null view or any other tag is
        // ignored.
        Object data = v == null ? null : v.getTag();
        if (data instanceof ChatUser) {
            removeUser((ChatUser) data);
        }
    }

    // Entry point for the search text watcher.
    public static void notifySearchTextChanged(ChatGroupConstructor constructor, String query) {
        // Forwards to the private handler, which outside classes cannot call directly.
        constructor.onSearchTextChanged(query);
    }

    private void onSearchTextChanged(String query) {
        runSearch(query, ViewIds.search_results);
        // setViewHiddenIf receives true for a null or empty query and false otherwise.
        setViewHiddenIf(clearButton, TextUtils.isEmpty(query));
    }

    private void clearSearchText(View v) {
        searchInput.setText("");
    }

    private void runSearch(String query, int viewId) {
        // Queries shorter than three characters show the empty view instead of results.
        final boolean showEmpty = TextUtils.isEmpty(query) || query.trim().length() < 3;
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        searchResults.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        if (query != null) {
            query = query.trim();
        }
        // Examples: "abcd" shows results and calls setDialogFlag; " ab " trims to length 2, shows
        // the empty view and sends no request; null, "" or all spaces show the empty view and call
        // containsRange(4, viewId).
        if (query != null && query.length() >= 3) {
            chatManager.setDialogFlag(query, viewId);
            return;
        }
        if (TextUtils.isEmpty(query)) {
            chatManager.containsRange(4, viewId);
        }
    }
}
