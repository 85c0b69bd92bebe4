/*
 * A RecyclerView adapter over message attachments, filling BaseListAdapter's hooks: a layout id, a
 * holder factory, binding, and the two diff comparisons. Each row is a single TextView that shows
 * a formatted string of name and size. The click and long-click handlers read clickListener only
 * when they fire, so a listener set after binding still applies, and a null listener makes taps do
 * nothing.
 */
package unnamed;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.MessageAttachment;

/**
 * The files of a message (attachments that are not pictures): name and size; a tap or long press
 * goes to the listener.
 */
public class FileAttachmentAdapter extends BaseListAdapter<MessageAttachment, FileAttachmentAdapter.Holder> {
    private final ChatRepository repository;
    private final AvatarLoader avatarLoader;
    private final DownloadDispatcher downloads;
    private final PermissionHelper permissions;
    private ClickListener<MessageAttachment> clickListener;

    public FileAttachmentAdapter(ChatRepository repository, AvatarLoader avatarLoader, DownloadDispatcher downloads,
                                 PermissionHelper permissions) {
        this.repository = repository;
        this.avatarLoader = avatarLoader;
        this.downloads = downloads;
        this.permissions = permissions;
    }

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public FileAttachmentAdapter setClickListener(ClickListener<MessageAttachment> listener) {
        clickListener = listener;
        return this;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return LayoutRes.message_file_item;
    }

    @Override
    protected Holder createViewHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    protected void bindViewHolder(Holder holder, MessageAttachment attachment) {
        // The item layout's root view is cast to TextView, so message_file_item must have a
        // TextView at its root, or binding throws ClassCastException.
        final TextView row = (TextView) holder.itemView;
        // The size comes from android.text.format.Formatter, the platform class imported here,
        // which shortens it to a unit such as KB or MB.
        row.setText(row.getContext().getString(StringRes.chat_file_row, attachment.getFileName(),
                Formatter.formatShortFileSize(row.getContext(), attachment.getFileSize())));
        row.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onClick(attachment);
        });
        row.setOnLongClickListener(v -> {
            if (clickListener != null)
                clickListener.onLongClick(attachment);
            // Returns false when no listener is set, which leaves the long press unconsumed.
            return clickListener != null;
        });
    }

    @Override
    protected boolean areItemsTheSame(MessageAttachment oldItem, MessageAttachment newItem) {
        // An item's identity is its attachment id alone.
        return oldItem.getId() == newItem.getId();
    }

    @Override
    protected boolean areContentsTheSame(MessageAttachment oldItem, MessageAttachment newItem) {
        // Only the file size is compared, so an attachment whose name changed but whose size is
        // equal is reported as unchanged.
        return oldItem.getFileSize() == newItem.getFileSize();
    }

    /**
     * A plain holder; binding reads holder.itemView directly.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
