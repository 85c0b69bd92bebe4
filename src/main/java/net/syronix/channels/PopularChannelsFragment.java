/*
 * Lists the popular channels for the device locale and opens a channel on click. Each onStart
 * requests the dialogs from the repository with a PopularChannelsCallback built around this
 * fragment, attaches the adapter and click listener, and subscribes to publisher id 1020. onStop
 * detaches the adapter and unsubscribes. Publisher event code 9 clears the list. This class does
 * not set the four package-private dependency fields, so they must be filled before onViewCreated
 * and onStart use them.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Locale;

import unnamed.Callback2;
import unnamed.ChatDialogAdapter;
import unnamed.ChatRepository;
import unnamed.ClickListener;
import unnamed.LayoutRes;
import unnamed.Navigator;
import unnamed.PopularChannelsCallback;
import unnamed.PublisherHandler;
import unnamed.RenderOptions;
import unnamed.ViewIds;
import net.syronix.ui.Publisher;

public class PopularChannelsFragment extends HiltBaseFragment {
    Navigator navigator;
    ChatRepository chatRepository;
    NotificationsBase notifications;
    RenderOptions permissions;

    private RecyclerView recyclerView;
    private View emptyView;

    private ChatDialogAdapter adapter;

    /**
     * Kept in a field so that the instance passed to subscribe in onStart is the same one removed
     * in onStop.
     */
    private final PublisherHandler publisherHandler = (what, arg1, data) -> onPublishEvent(what, arg1, data);

    private final ClickListener<ChatDialog> dialogClickListener = new ClickListener<ChatDialog>() {
        @Override
        public void onClick(final ChatDialog dialog) {
            // Looks the dialog up again by id, and ignores a dialog the repository no longer
            // knows.
            final ChatDialog concerned = chatRepository.getDialogById(dialog.id);
            if (concerned != null) {
                final Bundle arguments = new Bundle();
                arguments.putLong("chat_id", dialog.id);

                // Admins start at the channel details screen and everyone else at the feed. Both
                // screens receive the id under "chat_id".
                final int startDestination = permissions.isAdmin() ?
                        ViewIds.channelDetailsFragment :
                        ViewIds.channelFeedFragment;
                navigator.navigate(ViewIds.content,
                        startDestination,
                        arguments);
            }
        }
    };

    private final Callback2<ChatDialog[]> dialogsObserver =
            new PopularChannelsCallback(this);

    /**
     * Forwards to showDialogs. The array must be non-null and the view must already be created,
     * because showDialogs uses emptyView and adapter.
     */
    public static void updateDialogs(PopularChannelsFragment fragment, ChatDialog[] dialogs) {
        fragment.showDialogs(dialogs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_popular_channels, container, false);
    }

    /**
     * Only code 9 is handled, and it empties the list through showDialogs. Every other code is
     * ignored.
     */
    private void onPublishEvent(int what, int arg1, Object object) {
        switch (what) {
            case 9: {
                showDialogs(new ChatDialog[0]);
                break;
            }
        }
    }

    private void showDialogs(ChatDialog[] items) {
        emptyView.setVisibility(items.length == 0 ? View.GONE : View.VISIBLE);
        adapter.setItems(Arrays.asList(items));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requested on every start, so returning to this screen reloads the list.
        chatRepository.loadDialogsForLocale(Locale.getDefault(), dialogsObserver);

        // The adapter comes from onViewCreated, which runs before onStart.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(dialogClickListener);
        }

        // Must be paired with the unsubscribe in onStop. Subscribing twice adds two entries, and one
        // unsubscribe removes only one of them.
        Publisher.subscribe(1020, publisherHandler);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (recyclerView != null) {
            // Detached here and reattached in onStart, together with the click listener.
            recyclerView.setAdapter(null);
        }

        Publisher.unsubscribe(1020, publisherHandler);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(ViewIds.content);

        recyclerView = view.findViewById(ViewIds.list);

        // A new adapter for each view; onStart attaches it to the list.
        adapter = new ChatDialogAdapter(
                chatRepository,
                notifications);
    }
}
