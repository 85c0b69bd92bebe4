/*
 * Binds one popular channel's record to a row and rebinds it when a changed record of the same
 * channel arrives. bind stores the channel id, which update then checks, so an update before any
 * bind ignores every record except one whose id is 0.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.NotificationsBase;

/**
 * A row of the popular channels: avatar, name, description and member count. The uuid names the
 * row's subscription to the chat's events.
 */
public class ChatDialogHolder extends RecyclerView.ViewHolder {
    /**
     * Random per holder, so each row has its own subscription name even when two rows show the
     * same channel.
     */
    public final UUID uuid = UUID.randomUUID();
    private final ChatRepository repository;
    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private final TextView users;
    private long dialogId;

    public ChatDialogHolder(View view, ChatRepository repository, NotificationsBase notifications) {
        super(view);
        this.repository = repository;
        icon = view.findViewById(ViewIds.icon);
        title = view.findViewById(ViewIds.title);
        description = view.findViewById(ViewIds.message);
        users = view.findViewById(ViewIds.users);
    }

    public void bind(ChatDialog dialog) {
        // Kept so that update can tell this row's channel from others.
        dialogId = dialog.id;
        title.setText(ChatTitles.titleOf(dialog));
        // An empty or null description shows the no_description text instead.
        description.setText(TextUtils.isEmpty(dialog.description)
                ? itemView.getContext().getString(StringRes.no_description) : dialog.description);
        users.setText(String.valueOf(dialog.totalUsers));
        ImageLoader.forDialog(dialog).into(icon).load();
    }

    /** A changed record of the row's chat; another chat's is ignored. */
    public void update(ChatDialog dialog) {
        if (dialog != null && dialog.id == dialogId)
            bind(dialog);
    }
}
