/*
 * Feeds a RecyclerView with one chat's entries, read from ChatRepository by position through
 * getItem. The entry at position + 1 is passed as the previous one and position - 1 as the next.
 * getItemViewType picks a ServiceMessageHolder for ChatServiceMessage entries and a MessageHolder
 * for the rest. Every bind reloads the dialog. BaseMessageHolder.bind then sets the date row and
 * new-messages separator before the subclass fills in the content, and a MessageHolder uses that
 * header state to decide whether to show author, time and avatar. While attached to the window,
 * each holder listens on Publisher and redraws on matching events.
 */
package net.syronix.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AttachmentAdapter;
import unnamed.AvatarLoader;
import unnamed.BodyFormatter;
import unnamed.ChatCallback;
import unnamed.ChatRepository;
import unnamed.ChatTitles;
import unnamed.ClickListener;
import unnamed.ColorRes;
import unnamed.FileAttachmentAdapter;
import unnamed.IconRes;
import unnamed.ImageLoader;
import unnamed.Instances;
import unnamed.LayoutRes;
import unnamed.NameFormatter;
import unnamed.PermissionHelper;
import unnamed.QuoteComponent;
import unnamed.ServiceMessageFormatter;
import unnamed.Subscriber;
import unnamed.TagsComponent;
import unnamed.TimeUtils;
import unnamed.TimedEntity;
import unnamed.UserProvider;
import unnamed.VideoLoader;
import unnamed.ViewAnimations;
import unnamed.ViewIds;
import net.syronix.ui.Publisher;

public class ChatMessagesAdapter extends RecyclerView.Adapter<ChatMessagesAdapter.BaseMessageHolder> {

    private final ChatRepository repository;
    private final NotificationsBase notifications;
    private final UserProvider userProvider;
    private final PermissionHelper settings;
    private final DownloadDispatcher downloadDispatcher;
    private final AvatarLoader avatarLoader;
    private final VideoLoader videoLoader;

    /**
     * attachmentListener and messageListener are read when a click happens, so they can be set
     * after holders exist. textListener is read only when a MessageHolder is built, so set it
     * before the list creates holders.
     */
    private ChatCallback<MessageAttachment> attachmentListener;
    private ChatCallback<ChatMessage> messageListener;
    private ChatCallback<String> textListener;

    /**
     * Key used to reload chat on every bind, since the dialog's fields may change between binds.
     */
    protected long chatId;
    private ChatDialog chat;
    private RecyclerView recyclerView;
    /**
     * Id of the last message the user has seen; while null, no new-messages separator is drawn.
     */
    private Long lastSeenId;
    /**
     * Row for a regular message: author header, formatted body, time, read and send-state icons, a
     * quote, tags, and two nested lists that split attachments into images and files.
     */
    public class MessageHolder extends BaseMessageHolder {
        private TextView authorView;
        private TextView bodyView;
        private TextView timeView;
        private ImageView avatarView;
        private ImageView readIcon;
        private ImageView statusIcon;

        private RecyclerView imagesView;
        private AttachmentAdapter imageAdapter;

        private RecyclerView filesView;
        private FileAttachmentAdapter fileAdapter;

        private QuoteComponent quoteView;
        private TagsComponent tagsView;

        /**
         * Set by bindContent. message must be set before bindMessage, a click handler or an event
         * handler runs, since all of them read it.
         */
        private ChatMessage message;
        private ChatMessage previousMessage;
        private ChatMessage nextMessage;

        public MessageHolder(View view) {
            super(view);
            // Both steps only look up views and build components, so they run once per holder and
            // are reused across binds.
            initRecyclers();
            initViews();
        }

        /**
         * Redraws the row from message and chat. The visibility of each optional part is set on
         * every pass, because a recycled holder may have shown another message before.
         */
        private void bindMessage() {
            final ChatUser author = repository.getUserById(message.author);
            final String text = message.payload;
            final String textForName = NameFormatter.format(author);
            final boolean showHeader = shouldShowHeader();

            authorView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            timeView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            avatarView.setVisibility(showHeader ? View.VISIBLE : View.GONE);

            if (showHeader) {
                // chat type 3: the dialog title is shown instead of the author name
                String chatAuthor = (chat.type == 3) ?
                        ChatTitles.titleOf(chat) : textForName;
                authorView.setText(chatAuthor);

                // The same name string that labels the header seeds generateAvatar, and its first
                // colour becomes the author text colour, so a given name gets the same colour in
                // every row.
                int[] colors = ChatUser.generateAvatar(
                        (chat.type == 3) ? ChatTitles.titleOf(chat) : textForName);
                authorView.setTextColor(colors[0]);

                updateAvatar();
            }

            // Formatting comes first, and linkify then runs on the formatted text already in
            // bodyView.
            BodyFormatter.apply(bodyView, text);
            ChatLinks.linkify(bodyView);
            timeView.setText(TimeUtils.formatTime(itemView.getContext(), message.time));

            // A null from getReadIcon hides the icon entirely rather than showing a default.
            Integer icon = getReadIcon();
            readIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            if (icon != null) {
                readIcon.setImageResource(icon);
            }

            updateStatusIcon();
            bindQuote(message.getTags());
            tagsView.bind(message.id, message.getTags(), false);

            // Each attachment goes to exactly one list: isImage ones to the image list, all others
            // to the file list. An empty list hides its view.
            final List<MessageAttachment> images = new ArrayList<>();
            final List<MessageAttachment> files = new ArrayList<>();
            for (MessageAttachment ma : message.getAttachments()) {
                if (ma.isImage()) {
                    images.add(ma);
                } else {
                    files.add(ma);
                }
            }

            imageAdapter.setItems(images);
            imagesView.setVisibility(!imageAdapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);

            fileAdapter.setItems(files);
            filesView.setVisibility(!fileAdapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);

            // Reassigned on each bind. The handlers read the message field, so they act on the
            // message currently shown.
            itemView.setOnLongClickListener(this::onItemLongClick);
            bodyView.setOnLongClickListener(this::onBodyLongClick);
        }

        /**
         * A read state is shown only for the current user's own messages with a non-negative id,
         * in a chat with more than one user. With chat.lastSeen 50, message id 48 gets the seen
         * icon and id 52 the sent icon; id 50 also counts as seen.
         */
        private Integer getReadIcon() {
            if (message.id < 0 || chat.totalUsers <= 1 || message.author != repository.getCurrentUserId()) {
                return null;
            }
            return message.id <= chat.lastSeen ? IconRes.icMessageSeen : IconRes.icMessageSent;
        }

        private void initRecyclers() {
            // images
            imagesView = itemView.findViewById(ViewIds.messageImages);
            // A null animator turns off RecyclerView's item animations for these nested lists.
            imagesView.setItemAnimator(null);
            // files
            filesView = itemView.findViewById(ViewIds.messageFiles);
            filesView.setItemAnimator(null);

            // One listener serves both nested adapters. A tap passes the attachment to
            // attachmentListener, while a long press reports the whole message, like a long press
            // on the row itself.
            ClickListener<MessageAttachment> listener = new ClickListener<>() {
                @Override
                public void onClick(MessageAttachment attachment) {
                    if (attachmentListener != null) {
                        attachmentListener.call(attachment);
                    }
                }

                @Override
                public void onLongClick(MessageAttachment attachment) {
                    if (messageListener != null) {
                        messageListener.call(message);
                    }
                }
            };

            imageAdapter = new AttachmentAdapter(repository, videoLoader, userProvider)
                    .setClickListener(listener);
            fileAdapter = new FileAttachmentAdapter(repository, avatarLoader, downloadDispatcher, settings)
                    .setClickListener(listener);
            imagesView.setAdapter(imageAdapter);
            filesView.setAdapter(fileAdapter);
        }

        private void initViews() {
            authorView = itemView.findViewById(ViewIds.messageAuthor);
            bodyView = itemView.findViewById(ViewIds.messageText);
            timeView = itemView.findViewById(ViewIds.messageTime);
            avatarView = itemView.findViewById(ViewIds.messageAvatar);
            readIcon = itemView.findViewById(ViewIds.messageReadState);
            statusIcon = itemView.findViewById(ViewIds.messageSendState);

            quoteView = new QuoteComponent(itemView.getContext(), itemView, repository).setup();
            // A long press on the quote, like one on the tags below, also reports the whole
            // message.
            quoteView.getView().setOnLongClickListener(this::onQuoteLongClick);

            // The tag listener is the adapter's textListener at this moment; a later
            // setTextListener call does not reach holders already built.
            tagsView = new TagsComponent(itemView.getContext(), itemView, repository)
                    .setTagListener(textListener);
            tagsView.getView().setOnLongClickListener(this::onTagsLongClick);
        }

        /**
         * Returns false, hiding the header, only when all of these hold: headerLayout is hidden, a
         * previous entry exists, it is not a ChatServiceMessage, it has the same author, and it is
         * at most 180000 ms older. Example: same author, previous at 1000000 and this one at
         * 1150000 gives a gap of 150000, so the header is hidden; at 1200000 the gap is 200000 and
         * it is shown. A message with no previous entry always gets a header.
         */
        private boolean shouldShowHeader() {
            final boolean hasPrev = previousMessage != null;
            final boolean isLink = previousMessage instanceof ChatServiceMessage;
            final boolean timeDifferent = hasPrev && (message.time - previousMessage.time) > 180000; // 3 minutes
            final boolean authorDifferent = hasPrev && previousMessage.author != message.author;
            // BaseMessageHolder.bind set headerLayout just before bindContent, so a date row or a
            // new-messages separator forces the author header on.
            boolean needShow = headerLayout.getVisibility() == View.VISIBLE;
            return !(!needShow && !isLink && hasPrev && !authorDifferent && !timeDifferent);
        }

        /**
         * Returns true, consuming the long press, only when a messageListener exists. The other
         * three long-press handlers below behave the same way.
         */
        private boolean onItemLongClick(View view) {
            if (messageListener != null) {
                messageListener.call(message);
            }
            return messageListener != null;
        }

        private boolean onBodyLongClick(View view) {
            if (messageListener != null) {
                messageListener.call(message);
            }
            return messageListener != null;
        }

        private boolean onQuoteLongClick(View view) {
            if (messageListener != null) {
                messageListener.call(message);
            }
            return messageListener != null;
        }

        private boolean onTagsLongClick(View view) {
            if (messageListener != null) {
                messageListener.call(message);
            }
            return messageListener != null;
        }

        /**
         * Runs from a post, after the scroll started by openQuotedMessage. If the target was off
         * screen, it also scrolls up by a third of the list height to leave room above it. It then
         * flashes the row only if its holder is a MessageHolder.
         */
        private void highlightItem(boolean isVisible, int position) {
            if (!isVisible) {
                recyclerView.smoothScrollBy(0, - recyclerView.getHeight() / 3);
            }
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (!(holder instanceof MessageHolder)) {
                return;
            }
            ViewAnimations.highlight(holder.itemView, ColorRes.highlightFrom, ColorRes.highlightTo, 800, true);
        }

        private void onQuoteClick(ChatMessage message, View view) {
            openQuotedMessage(message.id);
        }

        /**
         * Finds the quoted message's position through repository.findFilterPosition. It stops on
         * -1, when no RecyclerView is attached, or when the layout manager is not a
         * ChatMessagesLayoutManager. Visibility is checked before scrolling and handed on to
         * highlightItem.
         */
        private void openQuotedMessage(long messageId) {
            final int position = (int) repository.findFilterPosition(messageId);
            if (position == -1 || recyclerView == null || !(recyclerView.getLayoutManager() instanceof ChatMessagesLayoutManager)) {
                return;
            }
            final ChatMessagesLayoutManager layoutManager = (ChatMessagesLayoutManager) recyclerView.getLayoutManager();
            final boolean isVisible = layoutManager.isFirstVisibleAtLeast(position);
            if (!isVisible) {
                layoutManager.scrollToPosition(position);
            }
            // Posting defers the highlight until the pending scroll is processed, so
            // findViewHolderForAdapterPosition can find the row.
            recyclerView.post(() -> highlightItem(isVisible, position));
        }

        private void updateStatusIcon() {
            // An error state takes precedence over pending; a message that is neither hides the
            // icon.
            if (message.isError()) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setColorFilter(ContextCompat.getColor(itemView.getContext(), ColorRes.messageError));
                statusIcon.setImageResource(IconRes.icMessageError);
            } else if (message.isPending()) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setColorFilter(ContextCompat.getColor(itemView.getContext(), ColorRes.messagePending));
                statusIcon.setImageResource(IconRes.icMessagePending);
            } else {
                statusIcon.setVisibility(View.GONE);
            }
        }

        private void bindQuote(List<MessageTag> tags) {
            // Hidden first so a recycled row does not keep an earlier quote. It stays hidden when
            // there is no quote tag or the quoted message is not in the repository.
            quoteView.hide();
            final QuoteMessageTag quoteTag = Instances.findInstance(tags, QuoteMessageTag.class);
            final ChatMessage quoteMessage = (quoteTag != null) ? repository.getMessage(quoteTag.getMessageId()) : null;
            if (quoteMessage == null) {
                return;
            }
            quoteView.setQuote(quoteMessage);
            quoteView.setOnClickListener2(view -> onQuoteClick(quoteMessage, view));
        }

        @Override
        protected void bindContent(TimedEntity previous, TimedEntity current, TimedEntity next) {
            // Entities that are not ChatMessage instances are not assigned; bindMessage then
            // redraws the row.
            if (previous instanceof ChatMessage) {
                previousMessage = (ChatMessage) previous;
            }
            if (current instanceof ChatMessage) {
                message = (ChatMessage) current;
            }
            if (next instanceof ChatMessage) {
                nextMessage = (ChatMessage) next;
            }
            bindMessage();
        }

        @Override
        public void onEvent(int id, int what, Object obj) {
            // An event with id 17, what 2 and a Long argument refreshes only the image with the
            // matching id. For any id 17 event, the file list is redrawn whole.
            if (id == 17) {
                if (obj instanceof Long && what == 2) {
                    long fileId = (long) obj;
                    int position = imageAdapter.indexOfId(fileId);
                    if (position != -1) {
                        imageAdapter.notifyItemChanged(position);
                    }
                }
                fileAdapter.notifyDataSetChanged();
            }
            else if (id == 1) {
                // An event with id 1 rebinds only when its Long argument equals this adapter's
                // chat id.
                if (chat == null || !(obj instanceof Long)) return;
                long chatId = (long) obj;
                if (chatId == chat.id) bindMessage();
            }
        }

        public void updateAvatar() {
            // For a channel where hasPermissionModerator is false, the dialog's image is loaded;
            // otherwise the author's image is loaded.
            if (chat.isChannel() && !chat.hasPermissionModerator()) {
                 ImageLoader.forDialog(chat).into(avatarView).load();
            } else {
                ImageLoader.forUser(repository.getUserById(message.author)).into(avatarView).load();
            }
        }
    }

    /**
     * Row for a ChatServiceMessage: a single line of text built by ServiceMessageFormatter from
     * the message, chat and author.
     */
    public class ServiceMessageHolder extends BaseMessageHolder {
        private TextView textView;
        private ChatMessage message;

        public ServiceMessageHolder(View view) {
            super(view);
            // The text goes into the view with id messageAuthor in the service layout.
            textView = view.findViewById(ViewIds.messageAuthor);
        }

        @Override
        protected void bindContent(TimedEntity previous, TimedEntity current, TimedEntity next) {
            if (current instanceof ChatMessage) {
                message = (ChatMessage) current;
                updateText();
            }
        }

        @Override
        public void onEvent(int id, int what, Object obj) {
            // An event with id 0 re-renders the text from current repository data.
            if (id == 0) {
                updateText();
            }
        }

        public void updateText() {
            ChatUser author = repository.getUserById(message.author);
            String text = new ServiceMessageFormatter().format(itemView.getResources(), message, chat, author);
            textView.setText(text);
        }
    }

    /**
     * Header logic shared by both row kinds. bind sets the date row and the new-messages separator
     * inside headerLayout, then hands over to bindContent. onAttached and onDetached manage the
     * Publisher subscription.
     */
    public abstract class BaseMessageHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        protected LinearLayout headerLayout;
        protected LinearLayout dateLayout;
        protected LinearLayout newMessageLayout;

        private Subscriber subscriber;

        public BaseMessageHolder(View view) {
            super(view);

            headerLayout = view.findViewById(ViewIds.messageHeader);
            dateLayout = view.findViewById(ViewIds.messageDateLayout);
            newMessageLayout = view.findViewById(ViewIds.newMessagesLayout);
            dateText = view.findViewById(ViewIds.messageDate);
        }

        /**
         * Shows headerLayout and the date row when date is set, and hides both otherwise.
         */
        private void setDate(Date date) {
            headerLayout.setVisibility(date != null ? View.VISIBLE : View.GONE);
            if (date != null) {
                dateLayout.setVisibility(View.VISIBLE);
                String text = TimeUtils.formatDate(date.getTime());
                dateText.setText(text);
            } else {
                dateLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Can only switch headerLayout on, never off, so a header shown by setDate stays shown.
         */
        private void bindSeparator(boolean isNew) {
            if (isNew) {
                headerLayout.setVisibility(View.VISIBLE);
                newMessageLayout.setVisibility(View.VISIBLE);
            } else {
                newMessageLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Resets headerLayout to hidden, then lets setDate and bindSeparator turn it back on.
         * Subclasses read that result in bindContent, so this order must stay.
         */
        public void bind(TimedEntity prevMessage, TimedEntity item, TimedEntity nextMessage) {
            headerLayout.setVisibility(View.GONE);
            // A date row appears when there is no previous entry or when the previous entry falls
            // on another day; otherwise date is null.
            Date date = (prevMessage == null) ? new Date(item.getTime()) :
                    !TimeUtils.isSameDay(prevMessage.getTime(), item.getTime()) ?
                    new Date(item.getTime()) : null;
            setDate(date);

            // The separator goes on the first entry past lastSeenId, where previous id <=
            // lastSeenId < item id. With lastSeenId 100, a previous id of 100 and an item id of
            // 101 show it; 101 and 102 do not. With no previous entry it never shows.
            boolean isNewMessage = (lastSeenId != null) && lastSeenId < item.getId() &&
                    (prevMessage != null) && prevMessage.getId() <= lastSeenId;
            bindSeparator(isNewMessage);

            bindContent(prevMessage, item, nextMessage);
        }

        public void onAttached() {
            // The method reference is stored because each evaluation of this::onEvent creates a
            // new object, and unsubscribe needs the same one.
            Publisher.subscribe(1020, subscriber = this::onEvent);
        }

        public void onDetached() {
            Publisher.unsubscribe(1020, subscriber);
            subscriber = null;
        }

        protected abstract void bindContent(TimedEntity prevMessage, TimedEntity message, TimedEntity nextMessage);
        protected abstract void onEvent(int id, int arg, Object obj);
    }

    /**
     * Loads the dialog once here; getItemCount returns 0 while chat is null.
     */
    public ChatMessagesAdapter(long chatId, ChatRepository repository, NotificationsBase notifications,
                               UserProvider userProvider, PermissionHelper settings,
                               DownloadDispatcher downloadDispatcher, AvatarLoader avatarLoader,
                               VideoLoader videoLoader) {
        this.chatId = chatId;
        this.repository = repository;
        this.notifications = notifications;
        this.userProvider = userProvider;
        this.settings = settings;
        this.downloadDispatcher = downloadDispatcher;
        this.avatarLoader = avatarLoader;
        this.videoLoader = videoLoader;
        loadChat();
    }

    private void loadChat() {
        chat = repository.getDialogById(chatId);
    }

    /**
     * Builds and binds a standalone row outside RecyclerView recycling. recyclerView is the
     * inflation parent, so the adapter must already be attached to one. The holder is never
     * attached to the window, so it gets no Publisher events.
     */
    public View getView(int position) {
        int type = getItemViewType(position);
        ChatMessagesAdapter.BaseMessageHolder holder = onCreateViewHolder(recyclerView, type);
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Out-of-range positions give null, which onBindViewHolder relies on for the missing
     * neighbours at both ends of the list.
     */
    public TimedEntity getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return repository.getMessageAt(chat.id, position);
    }

    /**
     * Linear scan that asks the repository for every position until it finds a ChatMessage with
     * the id; returns -1 if there is none.
     */
    public int findPositionById(long messageId) {
        for (int i = 0; i < getItemCount(); i++) {
            TimedEntity m = getItem(i);
            if (m instanceof ChatMessage) {
                if (((ChatMessage) m).id == messageId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(BaseMessageHolder holder, int position) {
        // Neighbours come from adjacent positions: position + 1 is the previous entry and position
        // - 1 the next, so at position 0 next is null.
        TimedEntity prevMessage = getItem(position + 1);
        TimedEntity item = getItem(position);
        TimedEntity nextMessage = getItem(position - 1);

        if (item == null) return;

        // Reloaded on every bind so that chat fields such as lastSeen and type are current. If the
        // dialog is missing, the holder is left unbound.
        chat = repository.getDialogById(chatId);
        if (chat != null) {
            holder.bind(prevMessage, item, nextMessage);
        }
    }

    @Override
    public BaseMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2, from getItemViewType, selects the service layout and holder; any other
        // value gives a regular message row.
        final int layout = (viewType == 2) ? LayoutRes.itemChatServiceMessage : LayoutRes.itemChatMessage;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return (viewType == 2) ? new ServiceMessageHolder(view) : new MessageHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(BaseMessageHolder holder) {
        holder.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(BaseMessageHolder holder) {
        holder.onDetached();
    }

    /**
     * Only rows bound afterwards are affected; rows already on screen keep their separator.
     */
    public ChatMessagesAdapter setLastSeenId(long lastSeenId) {
        this.lastSeenId = lastSeenId;
        return this;
    }

    public ChatMessagesAdapter setAttachmentListener(ChatCallback<MessageAttachment> attachmentListener) {
        this.attachmentListener = attachmentListener;
        return this;
    }

    public ChatMessagesAdapter setMessageListener(ChatCallback<ChatMessage> messageListener) {
        this.messageListener = messageListener;
        return this;
    }

    public ChatMessagesAdapter setTextListener(ChatCallback<String> textListener) {
        this.textListener = textListener;
        return this;
    }

    @Override
    public int getItemCount() {
        // The repository's long count is narrowed to int.
        return (chat == null) ?
                0 : (int) repository.getMessagesCount(chat.id);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gives null, which is not a ChatServiceMessage, so it maps to 1.
        return getItem(position) instanceof ChatServiceMessage ? 2 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for getView and for the scrolling and highlighting done in MessageHolder.
        this.recyclerView = recyclerView;
    }
}
