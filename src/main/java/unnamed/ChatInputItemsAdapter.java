/*
 * Shows the draft's attachments as plain text rows and reports taps on them.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The draft's attachments above the chat input: a file's name, or a picture's; a tap goes to the
 * listener.
 */
public class ChatInputItemsAdapter extends BaseListAdapter<ChatInputItem, ChatInputItemsAdapter.Holder> {
    private ChatCallback<ChatInputItem> listener;

    /**
     * Returns the adapter so the call can be chained.
     */
    public ChatInputItemsAdapter setListener(ChatCallback<ChatInputItem> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return LayoutRes.input_item;
    }

    @Override
    protected Holder createViewHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    protected void bindViewHolder(Holder holder, ChatInputItem item) {
        final Attachment attachment = item.getAttachment();
        // With no path the label is the last segment of the attachment's uri, so a uri ending in
        // /docs/a.pdf shows a.pdf.
        final String path = attachment.getPath();
        ((TextView) holder.itemView).setText(path != null ? path : Uri.parse(attachment.getUri()).getLastPathSegment());
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still gets taps.
            if (listener != null)
                listener.onResult(item);
        });
    }

    @Override
    protected boolean areItemsTheSame(ChatInputItem oldItem, ChatInputItem newItem) {
        // Rows match by attachment id.
        return oldItem.getAttachment().getId() == newItem.getAttachment().getId();
    }

    @Override
    protected boolean areContentsTheSame(ChatInputItem oldItem, ChatInputItem newItem) {
        // Always true, so a row whose id is kept counts as unchanged.
        return true;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
