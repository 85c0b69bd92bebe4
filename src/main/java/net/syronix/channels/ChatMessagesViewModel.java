/*
 * Holds the state of one dialog's compose screen and turns publisher callbacks into ChatEvent
 * values that the screen observes. setChatId fixes the dialog id and copies any stored draft into
 * the text, attachment, input-item and reply live data. Later edits go through getOrCreateDraft,
 * so the DraftStore entry and the live data change together. Queries such as title, subtitle and
 * icon look the dialog up in the repository on every call. send reads the draft, hands its text,
 * URIs and reply id to the repository, then drops the draft and clears the live data.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttachmentSource;
import unnamed.ChatInputItem;
import unnamed.ChatRepository;
import unnamed.ChatAvailability;
import unnamed.AvatarFactory;
import unnamed.ChatDraft;
import unnamed.DialogInfoFormatter;
import unnamed.DialogOpenCallback;
import unnamed.DraftStore;
import unnamed.Instances;
import unnamed.LetterAvatarDrawable;
import unnamed.MessageLoader;
import unnamed.PublisherListener;
import unnamed.Attachment;
import unnamed.Strings;
import unnamed.TimedEntity;
import unnamed.UiExecutor;
import unnamed.UnreadInfo;

import net.syronix.ui.Publisher;

/**
 * View model for one dialog's message screen. It keeps the draft text, attachments and reply as
 * live data, and listens for publisher events from onResume, when it subscribes, until onPause
 * unsubscribes.
 */
public class ChatMessagesViewModel extends ViewModel implements DefaultLifecycleObserver {
  // Events
  private final PublisherListener onMessageEvent = (id, param, data) -> handleMessageEvent(id, param, data);
  /**
   * Each listener is kept in a field so that the same object given to Publisher.subscribe in
   * onResume is the one given to unsubscribe in onPause.
   */
  private final PublisherListener onDialogEvent = (id, param, data) -> handleDialogEvent(id, param, data);
  private final PublisherListener onSubscribeEvent = (id, param, data) -> handleSubscribeEvent(id, param, data);

  /**
   * Kept as fields so that handleSubscribeEvent can cancel the pending reloadTask by identity
   * before posting it again.
   */
  private final Runnable reloadTask = this::reloadAll;
  private final Runnable refreshUnreadTask = this::reloadAndSubscribe;

  // Data sources
  private ChatRepository dialogs;
  private NotificationsBase notifications;
  private MessageLoader messageLoader;
  private DraftStore drafts;
  private DialogOpenCallback chooser;

  // Data
  private long dialogId;
  /**
   * One channel for all screen events; most are set with setValue, which LiveData requires on the
   * main thread, while postToolbarUpdate uses postValue.
   */
  private MutableLiveData<ChatEvent> events = new MutableLiveData<>();
  private MutableLiveData<List<Attachment>> attachments = new MutableLiveData<>();
  private MutableLiveData<String> text = new MutableLiveData<>();
  private MutableLiveData<ChatMessage> replyMessage = new MutableLiveData<>();
  /**
   * Mirrors the attachment list as ChatInputItem rows; setAttachments rewrites both values
   * together.
   */
  private MutableLiveData<List<ChatInputItem>> inputItems = new MutableLiveData<>();

  // Set once the unread info has been requested
  private boolean sending;

  /**
   * dialogId stays 0 until setChatId is called, so any lookup made before then asks the repository
   * for id 0.
   */
  public ChatMessagesViewModel(ChatRepository dialogs, NotificationsBase notifications, MessageLoader messageLoader,
                               DraftStore drafts, DialogOpenCallback chooser) {
    this.dialogs = dialogs;
    this.notifications = notifications;
    this.messageLoader = messageLoader;
    this.drafts = drafts;
    this.chooser = chooser;
  }

  public LiveData<List<Attachment>> getAttachments() {
    return attachments;
  }
  /**
   * Returns an empty string when the dialog is not found; otherwise it returns the repository's
   * subtitle, except for the types handled below.
   */
  public String getSubtitle(Context context) {
    ChatDialog dlg = dialogs.getDialogById(dialogId);
    if (dlg == null) {
      return "";
    }

    // These dialog types show the member count
    if (dlg.type == 3 || dlg.type == 2) {
      // totalUsers is turned into text by concatenation, so a dialog with 12 members passes "12"
      // as the format argument.
      return context.getString(Strings.members_count, "" + dlg.totalUsers);
    }

    return dialogs.getDialogSubtitle(dlg.id);
  }

  /**
   * When the dialog is not found, the formatter receives null.
   */
  public String getDialogInfo() {
    ChatDialog dlg = dialogs.getDialogById(dialogId);
    return DialogInfoFormatter.format(dlg);
  }
  public LiveData<String> getInputText() {
    return text;
  }
  public LiveData<ChatMessage> getReplyMessage() {
    return replyMessage;
  }
  /**
   * Builds a new avatar on every call and starts its load before returning it; a null context
   * returns null before any lookup.
   */
  public LetterAvatarDrawable getIcon(Context context) {
    if (context == null) {
      return null;
    }

    ChatDialog dlg = dialogs.getDialogById(dialogId);
    LetterAvatarDrawable avatar = AvatarFactory.create(context, dialogs, dlg);
    avatar.load();

    return avatar;
  }

  public LiveData<ChatEvent> getEvents() {
    return events;
  }
  /**
   * False also when the dialog is not found.
   */
  public boolean isPreSubscribed() {
    ChatDialog chat = dialogs.getDialogById(dialogId);
    return chat != null && chat.isPreSubscribe();
  }
  /**
   * LOADING is posted before the loader is asked to refresh, so the screen shows progress first.
   */
  public void refresh() {
    postLoading();
    messageLoader.refresh(dialogId);
  }
  /**
   * The sending flag is set before the unread info is requested and is not cleared in this class,
   * so only the first call that passes the checks asks the loader. A missing or pre-subscribe
   * dialog returns without setting the flag, so a later call can still try. When the loader has no
   * unread info, nothing is posted, yet the flag stays set.
   */
  public void refreshUnread() {
    if (sending) {
      return;
    }
    final ChatDialog chat = dialogs.getDialogById(dialogId);
    if (chat == null || chat.isPreSubscribe()) {
      return;
    }
    sending = true;
    final UnreadInfo info = messageLoader.getUnreadInfo(dialogId);
    if (info != null) {
      postUnread(info);
    }
  }
  /**
   * Same as refresh, except that the loader is asked to reload rather than refresh.
   */
  public void reloadMessages() {
    postLoading();
    messageLoader.reload(dialogId);
  }
  public void postLoading() {
    events.setValue(ChatEvent.of(ChatEvent.EventType.LOADING));
  }
  /**
   * Does nothing when there is no stored draft, when the dialog is unknown, or when there are no
   * attachments and the trimmed text is empty. For example, text "  " with no attachments trims to
   * "" and returns here.
   */
  public void send() {
    ChatDraft draft = drafts.get(dialogId);
    if (draft == null) {
      return;
    }

    ChatDialog dialog = dialogs.getDialogById(dialogId);
    if (dialog == null) {
      return;
    }

    // Each attachment's stored URI string is parsed back into a Uri for the repository.
    List<Uri> uriList = new ArrayList<>();
    for (Attachment att : draft.getAttachments()) {
      uriList.add(Uri.parse(att.getUri()));
    }

    String msgText = draft.getText() != null ? draft.getText().trim() : "";

    if (uriList.isEmpty() && TextUtils.isEmpty(msgText)) {
      return;
    }

    // Send message
    Long replyId = (draft.getReplyMessage() != null) ? draft.getReplyMessage().id : null;
    // replyId is null when the draft holds no reply message.
    dialogs.sendMessage(dialog, msgText, uriList, replyId);

    // Delete draft
    drafts.remove(dialogId);
    // Clearing goes through setAttachments, so inputItems is emptied too.
    setAttachments(new ArrayList<>());
    replyMessage.setValue(null);

    // Clear the input text
    text.setValue("");
  }
  /**
   * Returns this for chaining. Call it before the other methods, since each of them looks up the
   * dialog by this id.
   */
  public ChatMessagesViewModel setChatId(long id) {
    dialogId = id;
    loadDraft();
    return this;
  }
  /**
   * The looked-up dialog is passed on as is, null when the id is unknown.
   */
  public void updateDialogState() {
    ChatDialog chat = dialogs.getDialogById(dialogId);
    dialogs.markDialogRead(chat);
  }
  /**
   * Creates the draft on the first edit, then keeps the draft text and the live text in step.
   */
  public void setInputText(String value) {
    ChatDraft draft = getOrCreateDraft();
    if (draft != null) {
      draft.setText(value);
      text.setValue(value);
    }
  }
  /**
   * Anything other than a ChatMessage, null included, is ignored.
   */
  public void setReplyMessage(TimedEntity message) {
    if (message instanceof ChatMessage) {
      ChatMessage msg = (ChatMessage) message;
      ChatDraft draft = getOrCreateDraft();
      if (draft != null) {
        draft.setReplyMessage(msg);
        replyMessage.setValue(msg);
      }
    }
  }
  /**
   * A null activity returns before the lookup; preSubscribe is passed straight to the callback.
   */
  public void showChooser(Activity activity, boolean preSubscribe) {
    if (activity == null) {
      return;
    }
    final ChatDialog dlg = dialogs.getDialogById(dialogId);
    chooser.onDialogOpen(activity, dlg, preSubscribe);
  }
  public void subscribe() {
    final ChatDialog dlg = dialogs.getDialogById(dialogId);
    dialogs.joinDialog(dlg);
  }

  // Lifecycle
  @Override
  public void onPause(LifecycleOwner owner) {
    Publisher.unsubscribe(1020, onMessageEvent);
    Publisher.unsubscribe(1008, onDialogEvent);
    Publisher.unsubscribe(1040, onSubscribeEvent);
  }
  @Override
  public void onStart(LifecycleOwner owner) {
    // The toolbar event is queued with postValue, so observers get it on a later main-thread pass
    // rather than during onStart.
    postToolbarUpdate();
  }
  @Override
  public void onResume(LifecycleOwner owner) {
    Publisher.subscribe(1020, onMessageEvent);
    Publisher.subscribe(1008, onDialogEvent);
    Publisher.subscribe(1040, onSubscribeEvent);
  }

  // Utils
  private ChatDraft getOrCreateDraft() {
    // A new draft is seeded from the current live text and attachments, so values shown before the
    // first edit are kept. The draft that comes back is read again from the store, and callers
    // still check it for null.
    if (drafts.get(dialogId) == null) {
      ChatDraft draft = new ChatDraft(dialogId, text.getValue(), attachments.getValue());
      drafts.put(draft);
    }
    return drafts.get(dialogId);
  }
  /**
   * Matches by getId rather than by object identity and returns the first matching index. A null
   * list, a null item or no match gives -1.
   */
  private int indexOfAttachment(List<Attachment> list, Attachment item) {
    if (list == null || item == null) {
      return -1;
    }
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getId() == item.getId()) {
        return i;
      }
    }
    return -1;
  }
  private void loadDraft() {
    ChatDraft draft = drafts.get(dialogId);
    if (draft != null) {
      // Set attachments
      setAttachments(draft.getAttachments());

      // Set text
      final String msgText = draft.getText();
      // A null text or reply leaves the earlier live value in place, so values from a previously
      // set dialog can remain when the new draft lacks them.
      if (msgText != null) {
        text.setValue(msgText);
      }

      // Set reply message
      final ChatMessage msg = draft.getReplyMessage();
      if (msg != null) {
        replyMessage.setValue(msg);
      }
    }
  }

  // Events
  private void reloadAll() {
    // Runs from reloadTask after the subscribe-topic events stop: it marks the dialog read, then
    // asks the screen to refresh its dialogs.
    updateDialogState();
    postDialogsUpdate();
  }
  /**
   * Runs from refreshUnreadTask after event 23 with param 1 for this dialog. It marks the dialog
   * read, then posts a positive subscribe state, which is followed by a control-state event.
   */
  private void reloadAndSubscribe() {
    updateDialogState();
    postSubscribeState(true);
  }
  /**
   * Ids 4 and 5 run the same three steps. Ids 1, 34 and 23 act only when data is a Long equal to
   * the open dialog id, except that id 1 with param 30 posts a control-state event whatever the
   * dialog. Id 14 posts a deletion result that is true when param is zero or more. Id 17 posts an
   * upload error only for a negative param.
   */
  private void handleMessageEvent(int id, int param, Object data) {
    if (id == 4) {
      refreshUnread();
      updateDialogState();
      postDialogsUpdate();
    } else if (id == 5) {
      refreshUnread();
      updateDialogState();
      postDialogsUpdate();
    } else if (id == 1) {
      if (data instanceof Long && ((long) data) == dialogId) {
        postToolbarUpdate();
      }
      if (param == 30) {
        postControlState();
      }
    } else if (id == 34) {
      if (data instanceof Long && ((long) data) == dialogId) {
        postDialogsUpdate();
      }
    } else if (id == 23) {
      if (data instanceof Long && ((long) data) == dialogId) {
        if (param == 1) {
          // Runs reloadAndSubscribe after 2000 ms; any other param posts a negative subscribe
          // state at once.
          UiExecutor.instance().postDelayed(refreshUnreadTask, 2000);
        } else {
          postSubscribeState(false);
        }
      }
    } else if (id == 14) {
      postChatDelete(param >= 0);
    } else if (id == 17) {
      if (param < 0) {
        postUploadError(param);
      }
    }
  }
  /**
   * Every event on the dialog topic does the same work, whatever its id: it posts a dialogs update
   * and marks the current dialog read.
   */
  private void handleDialogEvent(int id, int param, Object data) {
    postDialogsUpdate();
    updateDialogState();
  }
  /**
   * Each event cancels the pending reloadTask and schedules it again, so a burst of events leads
   * to one reloadAll, 2000 ms after the last event.
   */
  private void handleSubscribeEvent(int id, int param, Object data) {
    UiExecutor.instance().cancel(reloadTask);
    UiExecutor.instance().postDelayed(reloadTask, 2000);
  }
  /**
   * Stores the list as given and rebuilds inputItems with one ChatInputItem per attachment. A null
   * list leaves attachments null and inputItems empty.
   */
  private void setAttachments(List<Attachment> list) {
    attachments.setValue(list);
    List<ChatInputItem> items = new ArrayList<>();
    if (list != null) {
      for (Attachment attachment : list) {
        items.add(new ChatInputItem(attachment));
      }
    }
    inputItems.setValue(items);
  }
  private void postChatDelete(boolean ok) {
    events.setValue(ChatEvent.withData(ChatEvent.EventType.CHAT_DELETE, ok));
  }
  /**
   * A subscribe-state event is always followed by a control-state event.
   */
  private void postSubscribeState(boolean ok) {
    events.setValue(ChatEvent.withData(ChatEvent.EventType.UPDATE_SUBSCRIBE_STATE, ok));
    postControlState();
  }
  /**
   * Appends to the list returned by the draft, then publishes that list again through
   * setAttachments.
   */
  private void addAttachment(Attachment attachment) {
    ChatDraft draft = getOrCreateDraft();
    if (draft != null) {
      draft.getAttachments().add(attachment);
      setAttachments(draft.getAttachments());
    }
  }

  public void postControlState() {
    events.setValue(ChatEvent.of(ChatEvent.EventType.UPDATE_CONTROL_STATE));
  }
  public void postDialogsUpdate() {
    events.setValue(ChatEvent.of(ChatEvent.EventType.UPDATE_DIALOGS));
  }
  public void postToolbarUpdate() {
    events.postValue(ChatEvent.of(ChatEvent.EventType.UPDATE_TOOLBAR));
  }
  public void postUnread(UnreadInfo unread) {
    events.setValue(ChatEvent.withData(ChatEvent.EventType.UPDATE_UNREAD, unread));
  }
  /**
   * The negative code from event 17 is passed through unchanged as the event data.
   */
  private void postUploadError(int error) {
    events.setValue(ChatEvent.withData(ChatEvent.EventType.FILE_UPLOAD_ERROR, error));
  }
  /**
   * Only non-image sources keep a file name. A MIME type containing "image", such as image/png,
   * leaves the path null, and so does a null source. A null MIME type keeps the file name.
   */
  public void addAttachment(Uri uri, AttachmentSource source) {
    String path = null;
    if (source != null) {
      String mime = source.getMimeType();
      if (mime == null || !mime.contains("image")) {
        path = source.getFileName();
      }
    }
    addAttachment(new Attachment(uri.toString(), path));
  }
  /**
   * Photos never carry a file name.
   */
  public void addPhoto(Uri uri) {
    addAttachment(new Attachment(uri.toString(), null));
  }
  public boolean canPost() {
    return ChatAvailability.isAvailable(dialogs.getDialogById(dialogId));
  }
  /**
   * Creates a draft if none exists, so cancelling a reply can leave an otherwise empty draft in
   * the store.
   */
  public void cancelReply() {
    ChatDraft draft = getOrCreateDraft();
    if (draft != null) {
      draft.setReplyMessage(null);
      replyMessage.setValue(null);
    }
  }
  /**
   * Removes the first attachment with the same id. An attachment that is not in the draft changes
   * nothing and publishes nothing.
   */
  public void removeAttachment(Attachment attachment) {
    ChatDraft draft = getOrCreateDraft();
    if (draft != null) {
      final int index = indexOfAttachment(draft.getAttachments(), attachment);
      if (index >= 0) {
        draft.getAttachments().remove(index);
        setAttachments(draft.getAttachments());
      }
    }
  }

  /**
   * The draft's attachments as the row above the input shows them.
   */
  public LiveData<List<ChatInputItem>> getInputItems() {
    return inputItems;
  }

  /**
   * Tapping an attachment above the input takes it out of the draft.
   */
  public void onInputItemClick(ChatInputItem item) {
    removeAttachment(item.getAttachment());
  }

  /**
   * Returns an empty string for an unknown dialog or a null name.
   */
  public String getTitle() {
    ChatDialog dlg = dialogs.getDialogById(dialogId);
    return dlg == null || dlg.name == null ? "" : dlg.name;
  }

  /**
   * A public chat the user has not joined can be subscribed to, unless it is closed.
   */
  public boolean canSubscribe() {
    ChatDialog dlg = dialogs.getDialogById(dialogId);
    // False also when the dialog is not found.
    return dlg != null && dlg.isPreSubscribe() && !dlg.isClosed();
  }

  /**
   * No message is stored yet: the engine loads the dialog's history, with LOADING shown meanwhile.
   */
  public void loadHistory() {
    refresh();
  }

  /**
   * The stored messages are shown; the engine brings what is newer.
   */
  public void loadUpdates() {
    // Unlike refresh, posts no LOADING event.
    messageLoader.refresh(dialogId);
  }

  /**
   * The open chat is the engine's current one, whose new messages count as read; none while the
   * screen is away.
   */
  public void setActive(Context context, boolean active) {
    dialogs.selectDialog(active ? dialogId : 0);
  }

  /**
   * A message that was not sent goes again, with the same quote, in place of the failed one.
   */
  public void resend(ChatMessage message) {
    ChatDialog dialog = dialogs.getDialogById(dialogId);
    // Only messages flagged as errors are sent again. The new message carries only the payload
    // text, with no attachments.
    if (dialog == null || !message.isError()) {
      return;
    }
    // The quote tag is read from the message before the message is deleted; without a tag, the
    // reply id is null.
    QuoteMessageTag quote = Instances.findInstance(message.getTags(), QuoteMessageTag.class);
    dialogs.deleteMessage(dialog, message.id);
    dialogs.sendMessage(dialog, message.payload, new ArrayList<>(), quote == null ? null : quote.getMessageId());
  }
}
