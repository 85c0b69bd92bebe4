/*
 * Shows one RecyclerView list that mixes ChatDialog rows, PushDialogItem rows and HeaderItem
 * section titles, diffed through BaseDiffAdapter with the item and content checks below. Headers
 * get view type 1, a header layout and a HeaderViewHolder, and every other item gets type 2 and a
 * DialogViewHolder. Binding reads users and live dialog state from the ChatRepository and push
 * unread counts from NotificationsBase. The adapter remembers one selected item so that rebinding
 * recycled rows restores the highlight, and it passes clicks on to an optional listener.
 * DialogPayload values let a changed row refresh only its avatar, name or unread mark.
 */
package net.syronix.channels;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.BaseDiffAdapter;
import unnamed.ChatRepository;
import unnamed.ClickListener;
import unnamed.DateFormats;
import unnamed.HeaderItem;
import unnamed.IconRes;
import unnamed.ImageLoader;
import unnamed.LayoutRes;
import unnamed.ChatTitles;
import unnamed.ServiceTypeIcons;
import unnamed.StringRes;
import unnamed.TextViews;
import unnamed.ViewIds;

public class DialogsAdapter extends BaseDiffAdapter<Object, DialogsAdapter.DialogViewHolder> {
    /**
     * Only the first payload of a partial rebind is read; see the payload overload of
     * onBindViewHolder.
     */
    public enum DialogPayload {
        ICON,
        USER,
        UNREAD_MARK
    }

    private final ChatRepository repository;
    private ClickListener<Object> listener;
    private final NotificationsBase notifications;
    /**
     * Last clicked item, compared to each bound item by isSameSelection instead of by reference,
     * so the highlight survives a list refresh that replaces the objects.
     */
    private Object selectedItem;
    /**
     * Only affects bindState: when false, the state view on dialog rows stays hidden.
     */
    private boolean selectionEnabled = true;

    public DialogsAdapter(ChatRepository repository, NotificationsBase notifications) {
        super();

        this.repository = repository;
        this.notifications = notifications;
    }

    private boolean isSameSelection(Object item) {
        // Dialogs match by id, and push items by category and group, so a fresh copy of the
        // selected item still shows as selected. A header, a null selection or a pair of different
        // types never matches.
        if (selectedItem instanceof ChatDialog && item instanceof ChatDialog) {
            return ((ChatDialog) item).id == ((ChatDialog) selectedItem).id;
        } else if (selectedItem instanceof PushDialogItem && item instanceof PushDialogItem) {
            return ((PushDialogItem) selectedItem).getCategory().equals(((PushDialogItem) item).getCategory()) &&
                    ((PushDialogItem) selectedItem).getGroup().equals(((PushDialogItem) item).getGroup());
        }
        return false;
    }

    private void onItemClick(Object item, DialogViewHolder holder, View v) {
        // Selection is updated before the listener runs, so the listener already sees the new
        // highlight.
        updateSelection(item, holder.itemView);
        if (listener != null) {
            listener.onClick(item);
        }
    }

    private boolean onItemLongClick(Object item, View v) {
        if (listener != null) {
            listener.onLongClick(item);
        }
        // The long click counts as consumed only when a listener received it.
        return listener != null;
    }

    private void updateSelection(Object item, View v) {
        selectedItem = item;
        if (v != null) {
            ((ViewGroup) v.getParent()).dispatchSetSelected(false);
            v.setSelected(true);
        }
    }

    /**
     * Returns {@code true} if the two items show the same content.
     *
     * @param oldItem The old item in the list.
     * @param newItem The new item in the list.
     * @return True if the contents of the items are the same or false if they are different.
     */
    @Override
    protected boolean areContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof ChatDialog && newItem instanceof ChatDialog) {
            ChatDialog oldDialog = (ChatDialog) oldItem;
            ChatDialog newDialog = (ChatDialog) newItem;
            // Dialog rows count as unchanged only if all ten shown fields agree. The avatar hash
            // is compared by array contents, and nullable fields with Objects.equals.
            return !(oldDialog.time != newDialog.time ||
                    oldDialog.totalUsers != newDialog.totalUsers ||
                    oldDialog.lastAccess != newDialog.lastAccess ||
                    oldDialog.isMuted() != newDialog.isMuted() ||
                    !Arrays.equals(oldDialog.avatarHash, newDialog.avatarHash) ||
                    !Objects.equals(oldDialog.name, newDialog.name) ||
                    !Objects.equals(oldDialog.titleUser, newDialog.titleUser) ||
                    !Objects.equals(oldDialog.titleMessage, newDialog.titleMessage) ||
                    !Objects.equals(oldDialog.author, newDialog.author) ||
                    !Objects.equals(oldDialog.avatar, newDialog.avatar));
        } else if (oldItem instanceof PushDialogItem && newItem instanceof PushDialogItem) {
            PushDialogItem oldDialog = (PushDialogItem) oldItem;
            PushDialogItem newDialog = (PushDialogItem) newItem;
            // A push row changes when its group, its title or the id of its last message changes;
            // a new message with a new id forces a rebind.
            return !(!Objects.equals(oldDialog.getGroup(), newDialog.getGroup()) ||
                    !Objects.equals(oldDialog.getTitle(), newDialog.getTitle()) ||
                    !Objects.equals(oldDialog.getLastMessage().getId(), newDialog.getLastMessage().getId()));
        } else if (oldItem instanceof HeaderItem && newItem instanceof HeaderItem) {
            HeaderItem oldDialog = (HeaderItem) oldItem;
            HeaderItem newDialog = (HeaderItem) newItem;
            return Objects.equals(oldDialog.getTitleRes(), newDialog.getTitleRes());
        }
        // Items of different kinds never have the same contents.
        return false;
    }

    /**
     * Returns {@code true} if the two items represent the same object or {@code false} if they are different.
     *
     * @param oldItem The old item in the list.
     * @param newItem The new item in the list.
     * @return True if the old and new list items represent the same object or false
     * if they are different.
     */
    @Override
    protected boolean areItemsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof ChatDialog && newItem instanceof ChatDialog) {
            ChatDialog oldDialog = (ChatDialog) oldItem;
            ChatDialog newDialog = (ChatDialog) newItem;
            // Dialogs are the same row when their ids match, even if everything else changed.
            return !(oldDialog.id != newDialog.id);
        } else if (oldItem instanceof PushDialogItem && newItem instanceof PushDialogItem) {
            PushDialogItem oldDialog = (PushDialogItem) oldItem;
            PushDialogItem newDialog = (PushDialogItem) newItem;
            // Push rows are identified by category plus group; the title is not part of the
            // identity here.
            return !(oldDialog.getCategory() != newDialog.getCategory() ||
                    !Objects.equals(oldDialog.getGroup(), newDialog.getGroup()));
        } else if (oldItem instanceof HeaderItem && newItem instanceof HeaderItem) {
            HeaderItem oldDialog = (HeaderItem) oldItem;
            HeaderItem newDialog = (HeaderItem) newItem;
            return !(oldDialog.getTitleRes() != newDialog.getTitleRes());
        }
        return false;
    }

    @Override
    protected int getLayoutResource(int viewType) {
        // Must agree with getItemViewType and onCreateViewHolder: type 1 means header, anything
        // else a dialog or push row.
        return viewType == 1 ? LayoutRes.dialog_header : LayoutRes.dialog_item;
    }

    public int findPositionByChatId(long id) {
        // Linear scan returning the first ChatDialog with this id, or -1 when the list is null,
        // empty or has no match. Headers and push rows are skipped.
        int position = -1;
        List<Object> dialogs = getItems();
        if (dialogs != null && !dialogs.isEmpty()) {
            for (int i = 0; i < dialogs.size(); i++) {
                Object item = dialogs.get(i);
                if (item instanceof ChatDialog) {
                    ChatDialog chat = (ChatDialog) item;
                    if (id == chat.id) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    public int findPositionByUserId(long id) {
        int position = -1;
        List<Object> dialogs = getItems();
        if (dialogs != null && !dialogs.isEmpty()) {
            for (int i = 0; i < dialogs.size(); i++) {
                Object item = dialogs.get(i);
                if (item instanceof ChatDialog) {
                    ChatDialog chat = (ChatDialog) item;
                    // Matches the dialog whose title user is this id; when several match, the
                    // first index wins.
                    if (id == chat.titleUser) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    public int findPushItemPosition(PushDialogItem item) {
        int position = -1;
        List<Object> dialogs = getItems();
        if (dialogs != null && !dialogs.isEmpty()) {
            for (int i = 0; i < dialogs.size(); i++) {
                if (dialogs.get(i) instanceof PushDialogItem) {
                    PushDialogItem pushItem = (PushDialogItem) dialogs.get(i);
                    // Stricter than selection matching: category, group and title must all be
                    // equal.
                    if (pushItem.getCategory().equals(item.getCategory()) &&
                            pushItem.getGroup().equals(item.getGroup()) &&
                            pushItem.getTitle().equals(item.getTitle())) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    public DialogsAdapter withSelectionDisabled() {
        // Returns this so the call can be chained after the constructor.
        selectionEnabled = false;
        return this;
    }

    @Override
    protected void onBindViewHolder(DialogViewHolder holder, Object item) {
        // The cast to HeaderViewHolder holds because view type 1 is given only to HeaderItem rows.
        // Any item that is neither a header nor a ChatDialog is bound as a PushDialogItem.
        if (item instanceof HeaderItem) {
            ((HeaderViewHolder) holder).bindHeader((HeaderItem) item);
        } else if (item instanceof ChatDialog)
            holder.bindDialog((ChatDialog) item);
        else {
            holder.bindPushItem((PushDialogItem) item);
        }
        // Recycled holders keep the selected flag and listeners of their last item, so both are
        // set again on every full bind.
        holder.itemView.setSelected(isSameSelection(item));
        holder.itemView.setOnClickListener(view -> onItemClick(item, holder, view));
        holder.itemView.setOnLongClickListener(view -> onItemLongClick(item, view));
    }

    @Override
    protected boolean onBindViewHolder(DialogViewHolder holder, Object item, List<Object> payloads) {
        // Returns true only when a partial rebind was done; an empty payload list, a header, or a
        // payload that does not fit the item type gives false.
        if (!payloads.isEmpty() && item instanceof ChatDialog) {
            if (payloads.get(0) == DialogPayload.ICON) {
                holder.bindAvatar((ChatDialog) item);
                return true;
            } else if (payloads.get(0) == DialogPayload.USER) {
                holder.bindName((ChatDialog) item);
                holder.bindAvatar((ChatDialog) item);
                return true;
            } else if (payloads.get(0) == DialogPayload.UNREAD_MARK) {
                holder.bindState((ChatDialog) item);
                return true;
            }
        } else if (!payloads.isEmpty() && item instanceof PushDialogItem) {
            if (payloads.get(0) == DialogPayload.UNREAD_MARK) {
                holder.bindUnread((PushDialogItem) item);
                return true;
            }
        }
        return false;
    }

    @Override
    protected DialogViewHolder onCreateViewHolder(View view, int viewType) {
        return viewType == 1 ? new HeaderViewHolder(view) : new DialogViewHolder(view);
    }

    public DialogsAdapter setListener(ClickListener<Object> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for headers and 2 for everything else.
        if (getItems().get(position) instanceof HeaderItem)
            return 0x1;
        else
            return 0x2;
    }

    /**
     * One holder type serves both dialog and push rows, so each bind method resets the views the
     * other kind may have changed.
     */
    public class DialogViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView subtitleView;
        private TextView messageView;
        private TextView timeView;
        private TextView usersView;
        private ChatDialogStateView stateView;

        public DialogViewHolder(View v) {
            super(v);
            icon = v.findViewById(ViewIds.icon);
            titleView = v.findViewById(ViewIds.title);
            subtitleView = v.findViewById(ViewIds.author);
            messageView = v.findViewById(ViewIds.message);
            timeView = v.findViewById(ViewIds.time);
            usersView = v.findViewById(ViewIds.users);
            stateView = v.findViewById(ViewIds.state);
        }

        // Shortens counts of 1000 and more to one decimal with a k/M/G... suffix.
        private String formatCount(int count) {
            // Example: 1500 gives exp 1 and prints "1.5 k"; 2,500,000 gives exp 2 and prints "2.5
            // M". Locale.US fixes the decimal point.
            if (count < 1000) return "" + count;
            int exp = (int) (Math.log(count) / Math.log(1000));
            return String.format(Locale.US, "%.1f %c",
                    count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        }

        private void bindTime(long time) {
            // A time of zero or less hides the view and leaves its old text in place.
            timeView.setVisibility(time > 0 ? View.VISIBLE : View.GONE);
            if (time > 0) {
                Date date = new Date(time);
                String dateString;
                // Checks go from narrowest to widest, so a time from today uses the today format
                // even though it is also this week.
                if (DateFormats.isToday(date)) {
                    dateString = DateFormats.formatToday(itemView.getContext(), time);
                } else if (DateFormats.isThisWeek(date)) {
                    dateString = DateFormats.formatThisWeek(itemView.getContext(), time);
                } else if (DateFormats.isThisYear(date)) {
                    dateString = DateFormats.formatThisYear(time);
                } else {
                    dateString = DateFormats.formatFull(time);
                }
                timeView.setText(dateString);
            }
        }

        public void bindDialog(ChatDialog dialog) {
            bindName(dialog);
            subtitleView.setVisibility(View.GONE);
            usersView.setVisibility(dialog.isPreSubscribe() ? View.VISIBLE : View.GONE);
            timeView.setVisibility(dialog.isPreSubscribe() ? View.GONE : View.VISIBLE);
            // Pre-subscribe rows show the description, or a fallback string when it is empty, plus
            // a member count instead of the time.
            if (dialog.isPreSubscribe()) {
                messageView.setVisibility(View.VISIBLE);
                String description = !TextUtils.isEmpty(dialog.description) ?
                        dialog.description : itemView.getContext().getString(StringRes.no_description);
                messageView.setText(description);
                usersView.setText(formatCount(dialog.totalUsers));
            } else {
                String text = ChatTitles.getLastMessageText(dialog, itemView.getResources());
                TextViews.setText(messageView, text);
                // The author prefix is set only for type 2 dialogs with a non-zero title user
                // whose title type is 0, a known user and non-empty message text.
                if (dialog.type == 2 && dialog.titleUser != 0) {
                    ChatUser user = repository.getUserById(dialog.titleUser);
                    if (user != null && !TextUtils.isEmpty(text) && dialog.titleType == 0) {
                        TextViews.setText(subtitleView, user.name + ": ");
                    }
                }
                bindTime(dialog.time);
            }
            bindAvatar(dialog);
            bindState(dialog);
            // The id tells pre-subscribe rows apart from ordinary dialog rows.
            itemView.setId(dialog.isPreSubscribe() ?
                    ViewIds.pre_subscribe_item : ViewIds.dialog_item);
        }

        public void bindPushItem(PushDialogItem item) {
            TextViews.setText(titleView, item.getTitle());
            // Clears any mute icon left on the title by a dialog previously bound to this holder.
            TextViews.setIcon(titleView, null);
            TextViews.setText(messageView, item.getLastMessage().getText());
            subtitleView.setVisibility(View.GONE);
            usersView.setVisibility(View.GONE);
            ImageLoader.forIcon(ServiceTypeIcons.getIconRes(item.getCategory())).into(icon).load();
            bindUnread(item);
            bindTime(item.getLastMessage().getTs());
            itemView.setId(ViewIds.dialog_item);
        }

        public void bindAvatar(ChatDialog dialog) {
            ImageLoader.forDialog(dialog).into(icon).load();
        }

        public void bindName(ChatDialog dialog) {
            if (!TextUtils.isEmpty(dialog.name))
                TextViews.setText(titleView, dialog.name);
            else {
                ChatUser user = repository.getUserById(dialog.titleUser);
                // With no dialog name, the title falls back to the title user's name, or null when
                // the repository does not know that user.
                TextViews.setText(titleView, user != null ? user.name : null);
            }
            TextViews.setIcon(titleView, dialog.isMuted() ? IconRes.ic_muted : null);
        }

        public void bindState(ChatDialog chat) {
            stateView.setVisibility(View.GONE);
            // The view is hidden first and shown again only through setState, so pre-subscribe
            // rows, disabled selection or a missing repository leave it hidden.
            if (selectionEnabled && repository != null &&
                    chat != null && !chat.isPreSubscribe()) {
                // Reads the current dialog record from the repository by id instead of relying on
                // the item that was bound.
                stateView.setState(repository.getDialogById(chat.id), repository.getCurrentUserId(), true);
            }
        }

        public void bindUnread(PushDialogItem dialogItem) {
            // The unread count is looked up by the push item's group.
            int unreadCount = notifications.getUnreadCount(
                    dialogItem.getGroup());
            stateView.setUnreadCount(unreadCount, true);
        }
    }

    /**
     * Extends DialogViewHolder so onCreateViewHolder can return either holder as one type. The
     * base constructor still looks up all dialog view ids, even on the header layout.
     */
    public class HeaderViewHolder extends DialogViewHolder {
        private TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(ViewIds.title);
        }

        public void bindHeader(HeaderItem item) {
            // Headers show only a title taken from a string resource.
            TextViews.setTextRes(title, item.getTitleRes());
            itemView.setId(ViewIds.header_item);
        }
    }
}
