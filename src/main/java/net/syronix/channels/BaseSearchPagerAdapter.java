/*
 * Shows search results in a RecyclerView. Subclasses supply the count and each item through
 * loadItem, and onBindViewHolder fills a row according to the item's kind, resolving chat names
 * and authors through the repository. Tapping a chat message navigates, through the hosting
 * activity's component, to that chat with the message to scroll to.
 */
package net.syronix.channels;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.metatrader5.AppComponent;

import unnamed.AccessChecker;
import unnamed.AvatarLoader;
import unnamed.ChatRepository;
import unnamed.ChatScroller;
import unnamed.LayoutRes;
import unnamed.MediaPlayerHelper;
import unnamed.NameFormatter;
import unnamed.PermissionHelper;
import unnamed.TimeUtils;
import unnamed.UserProvider;
import unnamed.VideoLoader;
import unnamed.ViewIds;

/**
 * The found messages of a search, read one by one from their source (loadItem) as their rows are
 * shown: a chat message shows its chat, author, time and text and opens its chat at it; a
 * notification shows its text.
 */
public abstract class BaseSearchPagerAdapter extends RecyclerView.Adapter<BaseSearchPagerAdapter.Holder> {
    private final Activity activity;
    private final ChatRepository repository;

    /**
     * The search screen passes null for the three Objects; the rest are what the rows draw with.
     */
    public BaseSearchPagerAdapter(Object owner, Object category, Activity activity, PermissionHelper permissions,
                                  Object group, ChatRepository repository, VideoLoader messageFormatter,
                                  UserProvider userCache, AvatarLoader imageLoader, ChatScroller fileManager,
                                  AccessChecker linkHandler, MediaPlayerHelper settings) {
        this.activity = activity;
        this.repository = repository;
    }

    protected abstract Object loadItem(int index, boolean async);

    protected abstract int getTotalCount();

    /**
     * Subclasses return false while their source can't be read; getItemCount is then 0 and no row
     * is bound.
     */
    protected boolean isHostReady() {
        return true;
    }

    /**
     * Rebinds every row, so each one reads its item through loadItem again.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return isHostReady() ? getTotalCount() : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Read synchronously (async false), since the row is filled right away.
        final Object item = loadItem(position, false);
        // Cleared first because holders are reused: a row that showed a chat message would
        // otherwise keep opening that chat after being rebound to a notification.
        holder.itemView.setOnClickListener(null);
        if (item instanceof ChatMessage) {
            final ChatMessage message = (ChatMessage) item;
            final ChatDialog chat = repository.getDialogById(message.dialogId);
            // Gives e.g. "Team: Ann" for a named chat; with no chat or no name, only the formatted
            // author is shown.
            holder.title.setText((chat == null || chat.name == null ? "" : chat.name + ": ")
                    + NameFormatter.format(repository.getUserById(message.author)));
            holder.time.setText(TimeUtils.formatDate(message.time));
            holder.text.setText(message.payload);
            holder.itemView.setOnClickListener(v -> openChat(message));
        } else if (item instanceof PushMessage) {
            final PushMessage message = (PushMessage) item;
            holder.title.setText(message.getAuthor());
            holder.time.setText(TimeUtils.formatDate(message.getTime()));
            holder.text.setText(message.getPayload());
        }
    }

    /**
     * The activity must implement GeneratedComponentManager with an AppComponent as its component,
     * or the casts throw ClassCastException.
     */
    private void openChat(ChatMessage message) {
        final Bundle args = new Bundle();
        // These keys carry the chat and the message within it to scroll to.
        args.putLong("chat_id", message.dialogId);
        args.putLong("scroll_to_message_id", message.id);
        ((AppComponent) ((GeneratedComponentManager<?>) activity).generatedComponent()).navigation
                .navigate(ViewIds.content, ViewIds.nav_chat, args);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per created row, so binding doesn't search the view tree each time.
         */
        final TextView title;
        final TextView time;
        final TextView text;

        Holder(View view) {
            super(view);
            title = view.findViewById(ViewIds.title);
            time = view.findViewById(ViewIds.time);
            text = view.findViewById(ViewIds.message);
        }
    }
}
