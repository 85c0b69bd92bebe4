/*
 * Shows, in a vertical RecyclerView, the users the repository keeps under this view's id, through
 * a ChatUserAdapter that setMql5Chat creates. While attached, the view listens to Publisher event
 * 1020 and, on a matching announcement, points the adapter at its id again. Selections are
 * forwarded to an AdapterView-style click listener.
 */
package net.syronix.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatRepository;
import unnamed.ChatUserAdapter;
import unnamed.EventListener;
import net.syronix.ui.Publisher;

/**
 * The users found for a new group. The engine keeps the list under this view's id and announces
 * it (1020/0 with the id); the view then shows it again.
 */
public class ChatSearchView extends RecyclerView {
    private ChatRepository repository;
    private ChatUserAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private final List<ChatUser> selectedUsers = new ArrayList<>();
    private final EventListener usersListener = (id, param, data) -> {
        // Only event 0 about this view's own id counts, and only after setMql5Chat has made an
        // adapter. Other events are ignored.
        if (id == 0 && param == getId() && adapter != null)
            adapter.setChatId(getId());
    };

    public ChatSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setMql5Chat(ChatRepository repository) {
        this.repository = repository;
        adapter = new ChatUserAdapter(getContext(), repository);
        // Selections reach the click listener with no parent and with the position given as both
        // the position and the id.
        adapter.setSelectionListener(position -> {
            if (itemClickListener != null)
                itemClickListener.onItemClick(null, this, position, position);
        });
        setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Needs setMql5Chat first: with no repository this call throws.
     */
    public ChatUser getUser(int position) {
        return repository.getDialogUser(getId(), position, new int[1]);
    }

    /**
     * Copies the users, so later changes to the caller's list do not reach this view.
     */
    public void setSelectedUsers(List<ChatUser> users) {
        selectedUsers.clear();
        selectedUsers.addAll(users);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed only while attached, so a detached view stops hearing the publisher's events.
        Publisher.subscribe(1020, usersListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        Publisher.unsubscribe(1020, usersListener);
        super.onDetachedFromWindow();
    }
}
