/*
 * Binds chat dialogs into list rows and keeps each attached row current. While a row is attached
 * to the window, it is subscribed to Publisher channel 1020, and update messages carrying a dialog
 * id reload that dialog from the repository. Subscriptions are kept by holder UUID. Detaching a
 * row, or detaching the adapter from its RecyclerView, unsubscribes them. Diffing treats equal ids
 * as the same row and compares only names for content changes.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.NotificationsBase;
import net.syronix.ui.Publisher;

public class ChatDialogAdapter extends BaseListAdapter<ChatDialog, ChatDialogHolder> {
    private ClickListener<ChatDialog> clickListener;
    private final Map<UUID, Subscriber> subscriptions = new HashMap<>();

    private final ChatRepository accountStore;
    private final NotificationsBase notifications;

    public ChatDialogAdapter(ChatRepository accountStore, NotificationsBase notifications) {
        this.accountStore = accountStore;
        this.notifications = notifications;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return LayoutRes.chat_dialog_item;
    }

    @Override
    protected boolean areContentsTheSame(ChatDialog item1, ChatDialog item2) {
        return namesEqual(item1.name, item2.name);
    }

    @Override
    protected boolean areItemsTheSame(ChatDialog item1, ChatDialog item2) {
        return item1.id == item2.id;
    }

    /**
     * A null first name never matches, so a dialog whose name is null is always reported as
     * changed and is rebound.
     */
    private boolean namesEqual(String name1, String name2) {
        return name1 != null && name1.equals(name2);
    }

    @Override
    protected void bindViewHolder(ChatDialogHolder holder, ChatDialog dialog) {
        // The click listener is reinstalled on every bind, so a recycled row reports the dialog it
        // currently shows.
        holder.itemView.setOnClickListener(view -> {
            ChatDialogAdapter.this.onItemClicked(dialog, view);
        });
        holder.bind(dialog);
    }

    private void onItemClicked(ChatDialog dialog, View view) {
        if (clickListener != null) {
            clickListener.onClick(dialog);
        }
    }

    @Override
    protected ChatDialogHolder createViewHolder(View view, int viewType) {
        return new ChatDialogHolder(view, accountStore, notifications);
    }

    @Override
    public void onViewAttachedToWindow(ChatDialogHolder holder) {
        Subscriber subscription = (what, arg, obj) -> onDialogUpdate(holder, what, arg, obj);
        // The same lambda instance is stored here so that exactly this subscriber can be passed to
        // Publisher.unsubscribe later.
        subscriptions.put(holder.uuid, subscription);
        Publisher.subscribe(1020, subscription);
    }

    @Override
    public void onViewDetachedFromWindow(ChatDialogHolder holder) {
        unsubscribe(holder.uuid);
    }

    private void onDialogUpdate(ChatDialogHolder holder, int what, int arg, Object obj) {
        // Only message code 1 with a Long payload is handled; for example, what=1 with obj=42L
        // reloads dialog 42 into this holder.
        if (what == 1 && obj instanceof Long) {
            holder.update(accountStore.getDialogById((Long) obj));
        }
    }

    private void unsubscribe(UUID uuid) {
        if (subscriptions.containsKey(uuid)) {
            Publisher.unsubscribe(1020, subscriptions.get(uuid));
            subscriptions.remove(uuid);
        }
    }

    public void setClickListener(ClickListener<ChatDialog> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Keys are copied first because unsubscribe removes entries from the map during the loop.
        List<UUID> uuids = new ArrayList<>(subscriptions.keySet());
        for (UUID uuid : uuids) {
            unsubscribe(uuid);
        }
    }
}
