/*
 * Shows one chat's messages in a reverse-laid-out RecyclerView, with an input panel, reply panel,
 * attachment picker and subscribe button, and forwards user actions to ChatMessagesViewModel.
 * onCreateView inflates the layout, then onViewCreated runs setUpViews, which builds everything in
 * a fixed order and asks for either history or updates. After that, LiveData from the view model
 * drives the screen: the first UPDATE_DIALOGS event attaches the adapter and performs a pending
 * scroll, and other events refresh the toolbar, controls and dialogs. Picked files, photos and
 * images come back through activity result launchers and are handed to the view model as
 * attachments.
 */
package net.syronix.channels;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.AccessChecker;
import unnamed.AttachMenuDialog;
import unnamed.AttachmentLoader;
import unnamed.AvatarLoader;
import unnamed.ChatScroller;
import unnamed.AttachmentSource;
import unnamed.BaseBottomSheet;
import unnamed.ChatInfoArgs;
import unnamed.ChatInputItem;
import unnamed.ChatInputItemsAdapter;
import unnamed.ChatRepository;
import unnamed.ChatToolbar;
import unnamed.ClickListener;
import unnamed.ColorRes;
import unnamed.ChatInfoSheet;
import unnamed.FileIntents;
import unnamed.IconRes;
import unnamed.InputTextWatcher;
import unnamed.InsetsPaddingListener;
import unnamed.KeyboardUtils;
import unnamed.LayoutRes;
import unnamed.JournalLogger;
import unnamed.MenuItem;
import unnamed.MessageDialog;
import unnamed.ActionMenuItem;
import unnamed.MessageMenuPopup;
import unnamed.Navigator;
import unnamed.NotificationSettings;
import unnamed.PermissionHelper;
import unnamed.PushNotifier;
import unnamed.RenderOptions;
import unnamed.RenderStyle;
import unnamed.RenderTarget;
import unnamed.ReplyPanel;
import unnamed.MediaPlayerHelper;
import unnamed.MessagePresenter;
import unnamed.ScrollDownButton;
import unnamed.StringRes;
import unnamed.UnreadInfo;
import unnamed.UserProvider;
import unnamed.VideoLoader;
import unnamed.ViewIds;

/**
 * The fragment needs its chat id as the "chat_id" argument. It may also take
 * "scroll_to_message_id" to open the chat positioned at that message.
 */
public class ChatMessagesFragment extends BaseFragment {

    /**
     * Scoped to this fragment through ViewModelProvider(this). It holds the chat id, the input
     * text, the reply message and the input items that the observers render.
     */
    private ChatMessagesViewModel viewModel;
    private MessageMenuViewModel menuViewModel;
    private ChatToolbar messageMenu;
    private RecyclerView messagesView;
    private RecyclerView subscribersView;
    private ChatMessagesAdapter messagesAdapter;
    private ChatInputItemsAdapter subscribersAdapter;
    private EditText inputField;
    private ImageButton attachButton;
    private ImageButton sendButton;
    private View loadingView;
    private LinearLayout inputPanel;
    private LinearLayout emptyPanel;
    private ChatMessagesLayoutManager layoutManager;
    private View rootView;
    private View toolbarView;
    private ScrollDownButton scrollButton;
    private RelativeLayout scrollDownPanel;
    /**
     * Set just before the camera launcher starts, and read back in onPhotoTaken once the camera
     * reports success.
     */
    private Uri cameraUri;
    private ReplyPanel replyPanel;

    NotificationSettings session;
    MediaPlayerHelper settings;
    ChatRepository chatRepository;
    RenderOptions featureFlags;
    Navigator dialogHost;
    PermissionHelper permissionChecker;
    JournalLogger logger;
    RenderStyle eventTracker;
    AvatarLoader attachmentMapper;
    MessagePresenter resourceHelper;
    DownloadDispatcher downloadDispatcher;
    VideoLoader messageFormatter;
    ChatScroller attachmentSaver;
    AccessChecker linkOpener;
    NotificationsBase notificationsHelper;
    UserProvider connectionMonitor;
    AttachmentLoader syncScheduler;

    /**
     * Read from arguments in readArguments. The view model, adapter, repository queries and push
     * routing all use it.
     */
    private long chatId;
    /**
     * A value of -1 means there is no pending jump. It is consumed and reset by
     * scrollToPendingPosition, and it takes precedence over unreadIndex.
     */
    private long scrollToMessageId;
    /**
     * Set by UPDATE_UNREAD events. It is used only if scrollToPendingPosition runs afterwards,
     * which happens once, when the adapter is first attached.
     */
    private int unreadIndex;
    /**
     * Holds only the most recently opened info sheet from showSubscribeDialog.
     */
    private ChatInfoSheet forwardDialog;

    // activity result launchers
    private ActivityResultLauncher<Uri> takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), (result) -> onPhotoTaken(result));
    /**
     * The launchers are registered in field initializers because registerForActivityResult must be
     * called before the fragment is created. The image picker caps a selection at 5 items.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickImagesLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(5), this::onImagesPicked);
    private ActivityResultLauncher<Intent> pickFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);
    private ActivityResultLauncher<String[]> permissionLauncher= registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    /**
     * The -1 sentinels mean "no pending scroll target", so the first data load leaves the list at
     * its natural start.
     */
    public ChatMessagesFragment() {
        scrollToMessageId = -1L;
        unreadIndex = -1;
    }

    /**
     * Called when the adapter is first attached. The list uses reverse layout, so scrolling with
     * an offset equal to the list height places the target item near the top edge. Example: a
     * message found at index 7 of 20 scrolls to index 8.
     */
    private void scrollToPendingPosition() {
        // An explicit message target wins over the unread position. The unread position is used
        // only when no message id is pending.
        if (scrollToMessageId != -1L) {
            int index = messagesAdapter.findPositionById(scrollToMessageId);
            if (index != -1) {
                int scrollIndex = index;
                if (index < messagesAdapter.getItemCount()) {
                    scrollIndex++;
                }
                // The target id is cleared even when it is not found in the adapter, so a missing
                // message never causes a retry.
                layoutManager.scrollToPositionWithOffset(scrollIndex, messagesView.getHeight());
            }
            scrollToMessageId = -1L;
        } else if (unreadIndex != -1) {
            layoutManager.scrollToPositionWithOffset(unreadIndex, messagesView.getHeight());
            unreadIndex = -1;
        }
    }

    /**
     * The order matters. The arguments must be read before the view model gets the chat id, the
     * view model must exist before the toolbar and controls ask it for state, and views must be
     * bound before insets, swipe and loading use them.
     */
    private void setUpViews() {

        initView();
        // read arguments
        readArguments();
        // view models
        initViewModels();
        // toolbar
        updateToolbar();
        // bind views
        bindViews();
        // paddings
        applyInsets();
        // swipe action
        attachSwipeIfAllowed();
        // schedule sync
        initSyncScheduler();
        // permissions
        requestPermissions();
        // loading
        updateLoadState();
    }

    /**
     * Delegates to the sync scheduler on each view setup.
     */
    private void initSyncScheduler() {
        syncScheduler.schedule();
    }

    /**
     * With no arguments bundle, chatId stays 0 and scrollToMessageId keeps its -1 default.
     */
    private void readArguments() {

        Bundle args = getArguments();
        if (args != null) {
            chatId = args.getLong("chat_id");
            // A missing key yields -1, which scrollToPendingPosition treats as "no target".
            scrollToMessageId = args.getLong("scroll_to_message_id", -1L);
        }
    }

    /**
     * Runs only for the phone layout. The tablet layout leaves all paddings as inflated.
     */
    private void applyInsets() {

        // paddings
        if (!featureFlags.isTabletLayout()) {
            // navigation bar
            View root = findView(ViewIds.chat_layout);
            // These views get their own inset listeners below, in addition to the listener on the
            // chat layout root.
            List<View> insetTargets = Arrays.asList(messagesView, scrollButton.getView(), loadingView, emptyPanel);
            ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsPaddingListener(root, WindowInsetsCompat.Type.navigationBars(), WindowInsetsCompat.Type.ime(), 1));
            // bars
            for (View target : insetTargets) {
                // The loading and empty views get alpha 0.5 passed to their padding listener. The
                // message list and the scroll button get 1.
                float alpha = target.equals(loadingView) || target.equals(emptyPanel) ? 0.5f : 1.f;
                ViewCompat.setOnApplyWindowInsetsListener(target, new InsetsPaddingListener(target, WindowInsetsCompat.Type.navigationBars(), WindowInsetsCompat.Type.ime(), 0, alpha));
            }
        }
    }

    /**
     * Swipe-to-reply is attached only when the view model reports the user may post, so read-only
     * chats have no swipe gesture.
     */
    private void attachSwipeIfAllowed() {
        if (viewModel.canPost()) {
            attachSwipeCallback();
        }
    }

    /**
     * Builds the list, but the adapter is not set here. onUpdateEvent attaches it on the first
     * UPDATE_DIALOGS so that the pending scroll can run against loaded data.
     */
    private void initMessageList() {

        // list
        messagesView = findView(ViewIds.messages_list);
        // Item animations are disabled for the message list, and attachSwipeCallback disables them
        // again after attaching the touch helper.
        messagesView.setItemAnimator(null);
        // layout manager
        layoutManager = new ChatMessagesLayoutManager(messagesView.getContext());
        messagesView.setLayoutManager(layoutManager);
        // Link taps open through linkOpener, attachment taps save the mapped attachment, and
        // message taps open the context menu through scrollToMessage.
        messagesAdapter = new ChatMessagesAdapter(chatId, chatRepository, notificationsHelper, connectionMonitor, permissionChecker, downloadDispatcher, attachmentMapper, messageFormatter)
                .setTextListener(this::openLink)
                .setAttachmentListener(this::downloadAttachment)
                .setMessageListener(this::scrollToMessage);

        // A second horizontal strip shows input items from the view model. Tapping one reports it
        // back through onInputItemClick.
        subscribersView = findView(ViewIds.input_items_list);
        subscribersAdapter = new ChatInputItemsAdapter().setListener(this::sendReaction);
        subscribersView.setAdapter(subscribersAdapter);

        // On each scroll, this updates the scroll-down button and may trigger a history load.
        messagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list is at its bottom end, which lets
                // the button hide.
                scrollButton.setCanScroll(recyclerView.canScrollVertically(1));
                // shouldLoadMore returns true once per item-count threshold. With 50 items, the
                // first scroll showing position 40 or later requests older history, and later
                // scrolls do not until the count changes.
                if (layoutManager.shouldLoadMore()) {
                    viewModel.loadHistory();
                }
                scrollButton.setFirstVisiblePosition(layoutManager.findFirstVisibleItemPosition());
            }
        });
    }

    /**
     * It is called on setup and on UPDATE_TOOLBAR events, so it can run many times and rebuilds
     * the ChatToolbar each time in the first branch.
     */
    private void updateToolbar() {

        String title = viewModel.getTitle();
        String description = viewModel.getSubtitle(requireActivity());
        // One branch builds a custom ChatToolbar in the layout, with icon, title, subtitle, back
        // and title-click handling. The other marks the view model active and uses the base
        // fragment's title API.
        if (session.usesLightIcon()) {
            messageMenu = new ChatToolbar(requireContext(), requireActivity(), rootView, featureFlags.isTabletLayout() ? ViewIds.toolbar_tablet : ViewIds.toolbar)
                    .setIcon(viewModel.getIcon(requireActivity()))
                    .setTitle(title)
                    .setSubtitle(description)
                    .setOnBackListener(this::closeDialog)
                    .setOnTitleClickListener(this::showSubscribeDialog);
            // In the tablet layout the chat sits beside the list, so the back button is hidden.
            if (featureFlags.isTabletLayout()) {
                messageMenu.hideBackButton();
            }
        } else {
            // default toolbar
            viewModel.setActive(requireContext(), true);
            // An empty or null title falls back to the untitled string, and the subtitle is then
            // left unset.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
                setSubtitle(description);
            } else {
                setTitleRes(StringRes.chat_untitled);
            }
        }
    }

    /**
     * The adapter gets the first unread id so it can mark where unread starts. The position is
     * kept for the initial scroll and for the scroll-down button.
     */
    private void applyUnreadState(UnreadInfo state) {
        messagesAdapter.setLastSeenId(state.getFirstUnread());
        unreadIndex = state.getPosition();
        scrollButton.setUnreadPosition(unreadIndex);
    }

    /**
     * Observers use the view lifecycle owner, so they are removed when the view is destroyed and
     * added again with the new view. The view model is also added as an observer of the fragment's
     * own lifecycle.
     */
    private void initViewModels() {

        viewModel = new ViewModelProvider(this).get(ChatMessagesViewModel.class);
        viewModel.setChatId(chatId);
        getLifecycle().addObserver(viewModel);
        // update data
        viewModel.getEvents().observe(getViewLifecycleOwner(), this::onUpdateEvent);
        // update edit text
        viewModel.getInputText().observe(getViewLifecycleOwner(), this::updateInputText);
        // update reply state
        viewModel.getReplyMessage().observe(getViewLifecycleOwner(), this::updateReplyState);
        // Input items go to the horizontal strip through updateMessages, which also hides the
        // strip when the list is empty.
        viewModel.getInputItems().observe(getViewLifecycleOwner(), this::updateMessages);
        // The menu view model is shared with each MessageMenuPopup created in showMessageMenu.
        menuViewModel = new ViewModelProvider(this).get(MessageMenuViewModel.class);
    }

    private void bindViews() {
        // input
        inputField = findView(ViewIds.message_input);
        // Text edits are reported through InputTextWatcher, which is given this fragment.
        inputField.addTextChangedListener(new InputTextWatcher(this));
        // The view found by send_button sends the message when clicked, and the view found by
        // attach_button opens the attachment menu.
        attachButton = findView(ViewIds.send_button);
        attachButton.setOnClickListener(this::onSendClicked);
        sendButton = findView(ViewIds.attach_button);
        sendButton.setOnClickListener(this::onAttachClicked);
        loadingView = findView(ViewIds.loading);
        inputPanel = findView(ViewIds.input_panel);
        emptyPanel = findView(ViewIds.empty_view);
        toolbarView = findView(ViewIds.subscribe_progress);
        // This panel starts a subscribe request when clicked, and updateControls decides whether
        // it is visible.
        scrollDownPanel = findView(ViewIds.subscribe_button);
        scrollDownPanel.setOnClickListener(this::onScrollDownClicked);
        // updateControls runs before the scroll button and reply panel exist, because it only
        // touches the input, progress and subscribe views.
        updateControls();
        // Both helpers find their own child views inside rootView, so they need the inflated
        // layout.
        scrollButton = new ScrollDownButton(requireActivity(), rootView).setListener(this::scrollToBottom);
        // reply
        replyPanel = new ReplyPanel(requireActivity(), rootView, chatRepository).setOnCancelListener(this::cancelReply);
        // list
        initMessageList();
    }

    /**
     * An empty local store triggers a full history load. Otherwise only updates since the stored
     * messages are requested.
     */
    private void updateLoadState() {
        long messageCount = chatRepository.getMessagesCount(chatId);
        if (messageCount == 0) {
            viewModel.loadHistory();
        } else {
            viewModel.loadUpdates();
        }
    }


    /**
     * Called by the swipe callback with an adapter position. The item is cast to ChatMessage, and
     * swiping makes it the reply target.
     */
    private void selectMessageAt(int position) {
        ChatMessage message = (ChatMessage) messagesAdapter.getItem(position);
        viewModel.setReplyMessage(message);
    }

    private void openLink(String link) {
        linkOpener.open(requireActivity(), link);
    }

    private void downloadAttachment(MessageAttachment attachment) {
        attachmentSaver.save(attachmentMapper.map(attachment));
    }

    private void sendReaction(ChatInputItem item) {
        viewModel.onInputItemClick(item);
    }

    private void closeDialog() {
        dialogHost.back();
    }

    /**
     * Each event's data is cast by its type, so the sender must attach a matching payload. The
     * Boolean and Integer payloads are unboxed and must not be null.
     */
    private void onUpdateEvent(ChatEvent event) {

        switch (event.type) {
            case UPDATE_DIALOGS: {
                hideView(loadingView);
                // The adapter is attached only on the first data event. The pending scroll runs at
                // that moment and never again for this view.
                if (messagesView.getAdapter() == null) {
                    messagesView.setAdapter(messagesAdapter);
                    scrollToPendingPosition();
                }
                messagesAdapter.notifyDataSetChanged();
                // Posted so that the empty check runs after the current data change has been
                // handled. It shows emptyPanel only when the adapter has no items.
                messagesView.post(this::updateEmptyState);
                break;
            }

            case UPDATE_TOOLBAR: {
                updateToolbar();
                break;
            }

            case UPDATE_UNREAD: {
                UnreadInfo state = (UnreadInfo) event.data;
                applyUnreadState(state);
                break;
            }

            case UPDATE_SUBSCRIBE_STATE: {
                Boolean subscribed = (Boolean) event.data;
                showSubscribeToast(subscribed);
                break;
            }

            case UPDATE_CONTROL_STATE: {
                updateControls();
                break;
            }

            case CHAT_DELETE:
                // The deletion outcome decides between leaving the screen and showing an error
                // dialog.
                Boolean result = (Boolean) event.data;
                onDeleteResult(result);
                break;

            case FILE_UPLOAD_ERROR: {
                // The code selects between the upload limit message and the generic upload message
                // in showUploadError.
                Integer code = (Integer) event.data;
                showUploadError(code);
                break;
            }

            case LOADING: {
                showView(loadingView);
                break;
            }

            default:
                break;
        }
    }

    /**
     * This mirrors the view model's text into the field.
     */
    private void updateInputText(String text) {
        // setText fires the field's text watchers, so equal text is skipped to avoid writing the
        // same value back and resetting the cursor.
        if (!Objects.equals(text, inputField.getText().toString())) {
            inputField.setText(text);
        }
    }

    /**
     * A non-null message opens the keyboard for writing the reply. Null is passed to the panel as
     * well, for the cancelled state.
     */
    private void updateReplyState(ChatMessage message) {
        if (message != null) {
            // open keyboard
            KeyboardUtils.showKeyboard(requireActivity(), inputField);
        }
        replyPanel.setMessage(message);
    }

    private void updateMessages(List items) {
        subscribersAdapter.setItems(items);
        // A null or empty list hides the strip.
        boolean visible = items != null && !items.isEmpty();
        setViewVisible(subscribersView, visible);
    }

    private void updateEmptyState() {
        boolean visible = messagesAdapter.getItemCount() == 0;
        setViewVisible(emptyPanel, visible);
    }

    /**
     * Draft text goes through the view model, and its input text observer then writes it into the
     * field.
     */
    private void applyDraftText(String draft) {
        viewModel.setInputText(draft);
    }

    /*
    events
     */

    private void onSendClicked(View view) {
        // Sending uses the view model's current input and reply state. No text is read from the
        // field here.
        viewModel.send();
    }

    private void onAttachClicked(View view) {
        showAttachMenu();
    }

    /**
     * The progress view is shown and the panel made unclickable so that repeated taps do not send
     * a second subscribe. updateControls restores both on UPDATE_CONTROL_STATE.
     */
    private void onScrollDownClicked(View v) {
        showView(toolbarView);
        scrollDownPanel.setClickable(false);
        viewModel.subscribe();
    }

    private void cancelReply() {
        viewModel.cancelReply();
    }

    /**
     * With reverse layout, position 0 is the newest message at the bottom edge.
     */
    private void scrollListToTop() {
        messagesView.smoothScrollToPosition(0);
    }

    private void showPicker(AttachMenuDialog picker) {
        picker.show(getChildFragmentManager(), picker.getTag());
    }

    private static void dismissDialog(MessageDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * It is called on bind and on UPDATE_CONTROL_STATE events. The input panel and subscribe panel
     * follow canPost and canSubscribe.
     */
    private void updateControls() {
        // progress
        hideView(toolbarView);
        // input
        setViewVisible(inputPanel, viewModel.canPost());
        setViewVisible(scrollDownPanel, viewModel.canSubscribe());
        scrollDownPanel.setClickable(true);
    }

    /**
     * On success the phone layout navigates back. The tablet layout keeps the pane as it is.
     */
    private void onDeleteResult(boolean result) {
        if (result) {
            if (!featureFlags.isTabletLayout()) {
                dialogHost.back();
            }
        } else {
            // show error
            showDeleteDialog(chatRepository.getDialogById(chatId));
        }
    }

    /*
    callbacks
     */

    private void onFilePicked(ActivityResult result) {

        // Cancelled picks and results without data are ignored.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            // A multi-select pick arrives as ClipData, and each item becomes its own attachment. A
            // single pick arrives as the intent's data URI.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    AttachmentSource info = AttachmentSource.fromUri(requireContext(), uri);
                    viewModel.addAttachment(uri, info);
                }
            } else if (data.getData() != null) {
                Uri uri = data.getData();
                AttachmentSource info = AttachmentSource.fromUri(requireContext(), uri);
                viewModel.addAttachment(uri, info);
            }
        }
    }

    /**
     * Photo picker results are a list of up to 5 URIs. A null list adds nothing.
     */
    private void onImagesPicked(List<Uri> uris) {
        if (uris != null) {
            for (Uri uri : uris) {
                AttachmentSource info = AttachmentSource.fromUri(requireContext(), uri);
                viewModel.addAttachment(uri, info);
            }
        }
    }

    /**
     * Despite the scroll wording, this opens the context menu for the message. The repository
     * position is used as the adapter position, and nothing happens unless that row currently has
     * a view holder on screen.
     */
    private void scrollToMessage(ChatMessage chatMessage) {
        long parentPosition = chatRepository.findFilterPosition(chatMessage.id);
        if (parentPosition != -1) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // off-screen messages get no menu.
            RecyclerView.ViewHolder holder = messagesView.findViewHolderForAdapterPosition((int) parentPosition);
            if (holder != null) {
                View parentView = messagesAdapter.getView((int) parentPosition);
                if (parentView != null) {
                    showMessageMenu(chatMessage, holder.itemView, parentView);
                }
            }
        }
    }

    private void onPermissionsResult(Map<String, Boolean> map) {

    }

    /**
     * TakePicture writes into cameraUri, so the URI stored in onAttachOption is what gets attached
     * on success.
     */
    private void onPhotoTaken(boolean result) {
        if (result) {
            viewModel.addPhoto(cameraUri);
        } else {
            logger.log("Chat", "take photo internal error");
        }
    }

    /**
     * The toast text follows the subscribe state carried by the event.
     */
    private void showSubscribeToast(boolean subscribed) {
        int messageRes = subscribed ? StringRes.subscribed : StringRes.unsubscribed;
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_LONG).show();
    }

    /**
     * When the custom toolbar is in use, a ChatInfoSheet opens as a child dialog. Otherwise chat
     * info is navigated into the content pane, which is the right-hand one on tablets.
     */
    private void showSubscribeDialog() {

        if (session.usesLightIcon()) {
            // own dialog
            forwardDialog = new ChatInfoSheet();
            forwardDialog.setChatId(chatId);
            forwardDialog.show(getChildFragmentManager(), forwardDialog.getTag());
        } else {
            int container = featureFlags.isTabletLayout() ? ViewIds.content_right : ViewIds.content;
            BaseBottomSheet sheet = new ChatInfoArgs(chatId);
            dialogHost.navigate(container, ViewIds.chat_info, sheet.toBundle());
        }
    }

    /**
     * The option id from AttachMenuDialog selects the camera, the image picker, or any-file
     * picking.
     */
    private void onAttachOption(int id) {

        Intent intent;
        if (id == StringRes.take_photo) {
            // camera
            cameraUri = FileIntents.createPhotoUri(requireActivity());
            // The URI is created before launch so that the camera has a destination to write to.
            takePhotoLauncher.launch(cameraUri);
        } else if (id == StringRes.choose_photo) {
            // photo
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(requireContext())) {
                // The system photo picker is used when it is available, and it is limited to
                // images.
                pickImagesLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            } else {
                // Without the photo picker, a generic pick intent filtered to images goes through
                // the file launcher, and its result is handled by onFilePicked.
                intent = FileIntents.createPickIntent("image/*");
                pickFileLauncher.launch(intent);
            }

        } else {
            // Any other option picks files of any type.
            intent = FileIntents.createPickIntent("*/*");
            pickFileLauncher.launch(intent);
        }
    }

    /**
     * It sets the draft text on the given fragment, which then appears in its input field through
     * the view model.
     */
    public static void requestSearch(ChatMessagesFragment parent, String search) {
        parent.applyDraftText(search);
    }

    /**
     * This jumps near the bottom, then smooth-scrolls the final step. Example: with 30 items it
     * jumps to position 1, then animates to 0. With one item or none it jumps to 0.
     */
    private void scrollToBottom() {
        int index = messagesAdapter.getItemCount() <= 1 ? 0 : 1;
        messagesView.scrollToPosition(index);
        // Posted so that the smooth scroll starts after the jump has been laid out.
        rootView.post(this::scrollListToTop);
    }

    /**
     * When the keyboard is open, it is hidden first and the picker shows 250 ms later. Otherwise
     * the picker shows at once.
     */
    private void showAttachMenu() {

        AttachMenuDialog picker = new AttachMenuDialog()
                .setListener(this::onAttachOption);
        if (KeyboardUtils.isKeyboardVisible(rootView)) {
            KeyboardUtils.hideKeyboard(requireContext(), rootView);
            rootView.postDelayed(() -> showPicker(picker), 250);
        } else {
            showPicker(picker);
        }
    }

    /**
     * The message goes into a RenderTarget dialog shown as a child fragment.
     */
    private void showEditDialog(ChatMessage message) {

        RenderTarget fragment = new RenderTarget()
                .setMessage(message);
        fragment.show(getChildFragmentManager(), fragment.getTag());
    }

    private void showUploadError(int code) {
        // A code of -11 selects the upload limit text. Every other code shows the generic upload
        // error.
        int message = code == -11 ? StringRes.upload_error_limit : StringRes.upload_error;
        showMessage(message);
    }

    /**
     * The popup is created with the menu view model, and load is called after show, so items fill
     * in once that view model loads them for this message and chat.
     */
    private void showMessageMenu(ChatMessage chatMessage, View anchor, View view) {

        MessageMenuPopup popup = new MessageMenuPopup(requireActivity(), menuViewModel);
        popup.setListener(new ClickListener<MenuItem>() {
            @Override
            public void onClick(MenuItem item) {
                // Only ActionMenuItem entries carry a message id. The message is looked up again,
                // and if it is no longer stored the click is ignored.
                if (item instanceof ActionMenuItem) {
                    long messageId = (((ActionMenuItem) item).getMessageId());
                    ChatMessage message = chatRepository.getMessage(messageId);
                    if (message != null) {
                        if (item.getId() == ViewIds.message_context_reply) {
                            viewModel.setReplyMessage(message);
                        } else if (item.getId() == ViewIds.menu_details) {
                            showEditDialog(message);
                        } else if (item.getId() == ViewIds.message_context_resend) {
                            viewModel.resend(message);
                        }
                    }
                }
            }
        });
        popup.show(anchor, view);
        // Loads the menu for this message id within the current chat.
        menuViewModel.load(chatMessage.id, chatId);
    }

    /**
     * The item comes from the repository lookup in onDeleteResult. Anything other than a
     * ChatDialog shows "??" as the name.
     */
    private void showDeleteDialog(Object item) {

        MessageDialog dialog = new MessageDialog()
                .setIcon(IconRes.ic_error, ColorRes.error);
        // get name
        String name = item instanceof ChatDialog ? ((ChatDialog) item).name : "??";

        // The failure text is formatted with the chat name, and the OK button only dismisses the
        // dialog.
        dialog.setMessage(getString(StringRes.chat_delete_failed, name))
                .setPositiveButton(getString(StringRes.ok), (view) -> dismissDialog(dialog, view));

        // Shown on the parent fragment manager with no tag.
        dialog.show(getParentFragmentManager(), null);
    }

    /*
    swipe
     */

    private void attachSwipeCallback() {

        // reply
        SwipeReplyCallback callback = new SwipeReplyCallback(getContext(), this::selectMessageAt);
        // ItemTouchHelper routes swipe gestures on message rows to SwipeReplyCallback, which
        // reports the position to selectMessageAt.
        new ItemTouchHelper(callback).attachToRecyclerView(messagesView);
        messagesView.setItemAnimator(null);
    }

    /*
    permissions
     */

    private void requestPermissions() {

        // Only missing permissions whose rationale is not due are collected, and nothing is
        // launched if none remain.
        List<String> permissions = new ArrayList<>();
        // Below API 33, storage write permission is asked for when permissionChecker.isEnabled()
        // is false.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !permissionChecker.isEnabled())) {
            // When a rationale should be shown, the permission is not requested here.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // On API 33 and later, notification permission is asked for when
        // permissionChecker.canRequest() is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !permissionChecker.canRequest()) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // The launcher takes an array, so the list is copied into one sized exactly to its
        // contents.
        if (!permissions.isEmpty()) {
            String[] perms = new String[permissions.size()];
            permissionLauncher.launch(permissions.toArray(perms));
        }
    }

    /**
     * All setup runs here, after onCreateView has stored rootView, because the setup helpers look
     * up views inside it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, since the fragment system
        // adds the returned view itself.
        rootView = inflater.inflate(LayoutRes.fragment_chat_messages, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this chat is in the foreground, push handling is routed to it by chat id. onPause
        // clears the route.
        PushNotifier.routeToChat(chatId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the push route set in onResume.
        PushNotifier.resetRoute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the RecyclerView release its views. A recreated view attaches
        // it again on the next UPDATE_DIALOGS.
        messagesView.setAdapter(null);
        if (viewModel != null) {
            viewModel.setActive(getActivity(), false);
        }
        // In the tablet layout the custom toolbar is set to HIDDEN when the view goes away.
        if (featureFlags.isTabletLayout()) {
            if (messageMenu != null) {
                messageMenu.setState(ChatToolbar.State.HIDDEN);
            }
        }
        // Stops the connection monitor that was handed to the messages adapter.
        connectionMonitor.stop();
    }

}
