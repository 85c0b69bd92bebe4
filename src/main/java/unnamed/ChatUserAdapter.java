/*
 * Lazily binds chat participants to list rows. setChatId selects the chat and takes the item count
 * from the repository. getItem then fetches each user by index along with a flag array, cached per
 * user so onBindView can show a status label for that flag. A row click reports its position to
 * the selection listener when one is set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.syronix.channels.ChatUser;

public class ChatUserAdapter extends LazyListAdapter<ChatUser> {
    private long chatId;
    private final ChatRepository repository;
    private ClickListener<Integer> selectionListener;
    /**
     * Flag arrays recorded by getItem and read back in onBindView. They are keyed by the user
     * object, so lookups depend on ChatUser's equals and hashCode.
     */
    private final Map<ChatUser, int[]> userColors = new HashMap<>();

    public ChatUserAdapter(Context context, ChatRepository repository) {
        super(context);
        this.repository = repository;
    }

    private void notifyClick(int position, View view) {
        if (selectionListener != null) {
            selectionListener.onClick(position);
        }
    }

    /**
     * Maps a flag to a string resource id for the status label. Flags 0, 3 and 7 have labels; any
     * other value returns 0, which hides the label.
     */
    private int colorForFlag(int flag) {
        switch (flag) {
            case 0:
                return StringIds.userFlag0Label;
            case 3:
                return StringIds.userFlag3Label;
            case 7:
                return StringIds.userFlag7Label;
        }
        return 0;
    }

    @Override
    protected View onCreateView(ViewGroup container) {
        return LayoutInflater.from(context).inflate(LayoutRes.chatUserItem, container, false);
    }

    @Override
    protected void onBindView(final ChatUser item, int position, ViewHolder holder) {
        // Placeholder rows have no user views to fill, so binding stops here.
        if (holder instanceof LazyListAdapter.PlaceholderHolder) {
            return;
        }
        View view = holder.view;
        if (item != null) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.userName)).setText(NameFormatter.format(item));
            ((TextView) view.findViewById(ViewIds.userLogin)).setText(item.login);
            ImageLoader.forUser(item).into((ImageView) view.findViewById(ViewIds.userAvatar)).load();
            view.findViewById(ViewIds.userIndicator).setVisibility(View.GONE);
            final TextView textView = view.findViewById(ViewIds.userStatus);
            final int[] flags = userColors.get(item);
            // With no cached flags or an empty array, the status view keeps whatever visibility
            // the reused row view already had.
            if (flags != null && flags.length > 0) {
                int stringId = colorForFlag(flags[0]);
                if (stringId == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(stringId);
                }
            }
            // The lambda captures this bind's position, so a recycled row reports the position it
            // was last bound to.
            view.setOnClickListener(v -> notifyClick(position, v));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected ChatUser getItem(int index) {
        final int[] flags = new int[1];
        // The one-element array is handed to the repository together with the current chatId, then
        // cached as-is for this user.
        final ChatUser user = repository.getDialogUser(chatId, index, flags);
        userColors.put(user, flags);
        return user;
    }

    public void setSelectionListener(ClickListener<Integer> listener) {
        selectionListener = listener;
    }

    /**
     * chatId must be set before items are requested, because both the count and getItem read it.
     */
    public void setChatId(long id) {
        chatId = id;
        setItemCount(repository.getDialogUsersCount(chatId));
    }

}
