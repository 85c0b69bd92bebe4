/*
 * Lists one notification group's messages from NotificationsBase through an inner adapter that
 * caches the group's count on refresh and reads each row from the store by position. onResume
 * marks the group read, routes its category through PushNotifier and subscribes to Publisher event
 * 1020, and onPause removes the subscription and the route. Selection state lives in the inherited
 * selectedItems, keyed by message id. Taps toggle it, and the select-all and delete actions act on
 * it and then refresh the adapter.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.datatransport.runtime.time.Clock;

import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.AccessChecker;
import unnamed.ChannelStore;
import unnamed.ChatAdapter;
import unnamed.ChatRepository;
import unnamed.EventBus;
import unnamed.EventListener;
import unnamed.Formatter;
import unnamed.LayoutRes;
import unnamed.Navigator;
import unnamed.PermissionHelper;
import unnamed.PushNotifier;
import unnamed.RequestHandler;

/**
 * A group of push notifications (argument PUSH_GROUP), opened from the chat list or a tapped
 * notification: its messages, oldest first, each with its author, time and text. Showing it marks
 * the group read, and while it is shown its category posts no notifications: new messages come into
 * the list instead. The toolbar's select entry starts a selection: a tap selects or unselects a
 * message, and the action bar selects all or deletes the selected ones.
 */
public class PushMessagesFragment extends InjectableFragment {
    DownloadDispatcher downloadDispatcher;
    RequestHandler requestHandler;
    ChannelsEventBus channelsEventBus;
    ChatRepository chatRepository;
    Navigator navigator;
    NotificationsBase notificationsBase;
    ChannelStore channelStore;
    EventBus eventBus;
    PermissionHelper permissionHelper;
    PushNotifier pushNotifier;
    Formatter formatter;
    Clock clock;
    AccessChecker accessChecker;

    /**
     * The group name from the arguments, and every store query on this screen is keyed by it.
     */
    private String group;
    /**
     * Created with the fragment, so the adapter outlives view recreation and is attached again in
     * onViewCreated.
     */
    private final MessagesAdapter adapter = new MessagesAdapter();

    /** A new message (1020, 6) may be one of this group: it is read, as it is shown. */
    private final EventListener messagesListener = (id, param, data) -> {
        if (id == 6) {
            notificationsBase.markCategoryAsRead(group);
            onChatEvent(id, false, 0);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment has no arguments, and a missing PUSH_GROUP
        // leaves the group null.
        group = requireArguments().getString("PUSH_GROUP");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageList.setAdapter(adapter);
        // Counts the group before scrolling, so the scroll can target the newest message, which is
        // the last row.
        adapter.refresh();
        messageList.scrollToPosition(adapter.getItemCount() - 1);
        updateEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(group);
        // Marked read on every return to the screen, not only when it first opens.
        notificationsBase.markCategoryAsRead(group);
        final PushDialogItem item = notificationsBase.getGroup(group);
        // A group the store no longer has leaves the route unchanged.
        if (item != null)
            PushNotifier.routeToCategory(item.getCategory());
        Publisher.subscribe(1020, messagesListener);
        // Read again on resume, because the store may have changed while the screen was paused and
        // events were not heard.
        adapter.refresh();
        updateEmptyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Publisher.unsubscribe(1020, messagesListener);
        // Clears the route set in onResume.
        PushNotifier.resetRoute();
    }

    @Override
    protected ChatAdapter getChatAdapter() {
        return adapter;
    }

    @Override
    protected boolean isAllSelected() {
        // An empty group never counts as all selected, even though zero of zero would match.
        return adapter.getItemCount() > 0 && selectedItems.size() == adapter.getItemCount();
    }

    /** The action bar's select all: selects every message, or none when all are. */
    @Override
    protected void onSelectionChanged() {
        // Read before the clear, since clearing changes it. With 3 messages and 1 selected, all is
        // false and all 3 get selected. With 3 of 3 selected, the loop never runs and none stay
        // selected.
        final boolean all = isAllSelected();
        selectedItems.clear();
        for (int i = 0; !all && i < adapter.getItemCount(); i++)
            selectedItems.add(adapter.getItem(i).getId());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void deleteSelected() {
        // With everything selected, the group is deleted in one call instead of id by id.
        if (isAllSelected()) {
            notificationsBase.deleteAllInGroup(group);
        } else {
            for (long id : selectedItems)
                notificationsBase.delete(id);
        }
        // Cleared after deleting, because the ids no longer name anything. The refresh then reads
        // the count again.
        selectedItems.clear();
        adapter.refresh();
        updateEmptyView();
    }

    /** Leaving the selection drops it. */
    @Override
    protected boolean setSelectionMode(boolean mode) {
        // The selection is cleared first, so the redraw below removes every highlight.
        if (!mode)
            selectedItems.clear();
        final boolean changed = super.setSelectionMode(mode);
        adapter.notifyDataSetChanged();
        return changed;
    }

    private void onMessageClick(PushMessage message) {
        // Outside selection mode a tap does nothing.
        if (!isSelectionMode())
            return;
        // remove reports whether the id was present, and if it was not, the id is added, so each
        // tap toggles it.
        if (!selectedItems.remove(message.getId()))
            selectedItems.add(message.getId());
        adapter.notifyDataSetChanged();
        updateActionModeTitle();
    }

    /** The group's messages as the store keeps them, read again on refresh. */
    private class MessagesAdapter extends RecyclerView.Adapter<BaseSearchPagerAdapter.Holder> implements ChatAdapter {
        /**
         * Set by refresh, and it stays the same until the next refresh even if the store changes.
         */
        private int count;

        PushMessage getItem(int position) {
            // Reads the store when a row binds, and the result may be null, which onBindViewHolder
            // allows.
            return notificationsBase.getByPosition(position, group);
        }

        @Override
        public void refresh() {
            count = notificationsBase.getCountInGroup(group);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @NonNull
        @Override
        public BaseSearchPagerAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BaseSearchPagerAdapter.Holder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.search_result_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BaseSearchPagerAdapter.Holder holder, int position) {
            final PushMessage message = getItem(position);
            // the time spacer over the list reads the top row's message
            holder.itemView.setTag(message);
            // The tag is set before this check, so a reused row with no message gets a null tag.
            if (message == null)
                return;
            holder.title.setText(message.getAuthor());
            holder.time.setText(Formatter.formatDateTime(message.getTime()));
            holder.text.setText(message.getPayload());
            // Background 0 clears a highlight that a reused row may still carry.
            holder.itemView.setBackgroundResource(selectedItems.contains(message.getId()) ? R.color.trade_record_selected : 0);
            // The listener captures this message, so a tap acts on the message the row was bound
            // to.
            holder.itemView.setOnClickListener(v -> onMessageClick(message));
        }
    }
}
