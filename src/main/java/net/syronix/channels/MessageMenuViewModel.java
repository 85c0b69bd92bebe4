/*
 * load looks up the message and dialog in the repository, picks one of the menu builders, and
 * posts the resulting list through an event LiveData for the view. buildMenu routes on the dialog
 * state and the user's role, and buildMenuFor routes on the send error and on authorship.
 * closedDialogMenu falls back to defaultMenu when the dialog is closed. setListener returns this,
 * so the call can be chained.
 */
package net.syronix.channels;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionMenuItem;
import unnamed.AttachmentPermissions;
import unnamed.ChatRepository;
import unnamed.ClickListener;
import unnamed.Clipboard;
import unnamed.DialogPermissions;
import unnamed.EventLiveData;
import unnamed.IconRes;
import unnamed.ItemFlags;
import unnamed.MenuItem;
import unnamed.MessageActions;
import unnamed.ObservableLiveData;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Builds the context menu for one chat message. Copy, delete and report run a local step, and
 * every click then goes to the listener.
 */
public class MessageMenuViewModel extends ViewModel {
    private final AttachmentPermissions permissions;

    private final Clipboard clipboard;

    private final MessageActions messageActions;

    private final ChatRepository chatRepository;

    /**
     * Holds the published menus. getMenuItems exposes them as ObservableLiveData.
     */
    private final EventLiveData<List<MenuItem>> menuItems;

    /**
     * Optional. While it is null, clicks still run their local step but nobody else is told.
     */
    private ClickListener<MenuItem> actionListener;

    public MessageMenuViewModel(final AttachmentPermissions permissions,
                                final Clipboard clipboard,
                                final MessageActions messageActions,
                                final ChatRepository chatRepository) {
        super();

        menuItems = new EventLiveData<>();

        this.permissions = permissions;
        this.clipboard = clipboard;
        this.messageActions = messageActions;
        this.chatRepository = chatRepository;
    }

    public MessageMenuViewModel setListener(ClickListener<MenuItem> listener) {
        this.actionListener = listener;

        return this;
    }

    /**
     * Returns null for a missing message or dialog, or a service message. load then publishes
     * nothing and the previous menu stays.
     */
    private List<MenuItem> buildMenu(long messageId, long dialogId) {
        final ChatMessage message = chatRepository.getMessage(messageId);
        if (message == null || message instanceof ChatServiceMessage) {
            return null;
        }

        final ChatDialog dialog = chatRepository.getDialogById(dialogId);
        if (dialog == null) {
            return null;
        }
        // In an open dialog, own messages, admins and moderators get the extended menu
        boolean writeRestricted = false;
        // A closed dialog always goes to buildMenuFor.
        if (dialog != null && !dialog.isClosed()) {
            // Example: in an open dialog, a moderator opening another user's message gets reply,
            // copy, report and delete. An ordinary member opening the same message leaves this
            // false and reaches defaultMenu through buildMenuFor.
            writeRestricted = message.author == chatRepository.getCurrentUserId() ||
                    dialog.hasPermissionAdmin() ||
                    dialog.hasPermissionModerator();
        }

        // closedDialogMenu is reached here only for open dialogs, so it builds its
        // reply/copy/delete list. A message that was not sent is the user's own: it gets the
        // resend entry of buildMenuFor.
        return writeRestricted && !message.isError() ?
                closedDialogMenu(message, dialog) :
                buildMenuFor(message, dialog);
    }

    /**
     * Looks the message up again by id, so the payload copied is the one current in the
     * repository. A message removed since the menu was built copies nothing.
     */
    private void copyText(MenuItem clickedItem) {
        if (clickedItem instanceof ActionMenuItem) {
            final ActionMenuItem item = (ActionMenuItem) clickedItem;
            final ChatMessage concerned = chatRepository.getMessage(item.getMessageId());
            if (concerned != null && concerned.payload != null) {
                clipboard.copy(concerned.payload);
            }
        }
    }

    /**
     * Returns null for a message without the error flag. From buildMenuFor this runs only for
     * error messages, so the result is the single resend item.
     */
    private List<MenuItem> errorMenu(ChatMessage message, ChatDialog dialog) {
        List<MenuItem> list = null;

        if (message.isError()) {
            list = new ArrayList<>();

            list.add(new ActionMenuItem(ViewIds.message_context_resend,
                    StringIds.resend,
                    IconRes.ic_message_resend_24dp,
                    ItemFlags.normal,
                    message.id,
                    dialog.id));
        }

        return list;
    }

    /**
     * Unlike buildMenu, this makes no repository lookups. Errors get errorMenu, the current user's
     * own messages get closedDialogMenu, and all others get defaultMenu. A null chatRepository
     * makes every message count as someone else's.
     */
    public List<MenuItem> buildMenuFor(ChatMessage message, ChatDialog dialog) {
        if (message == null || message instanceof ChatServiceMessage) {
            return null;
        }

        final boolean isMine = chatRepository != null && message.author == chatRepository.getCurrentUserId();
        return message.isError() ?
                errorMenu(message, dialog) :
                (isMine ?
                    closedDialogMenu(message, dialog) :
                        defaultMenu(message, dialog));
    }

    /**
     * Reply appears only when DialogPermissions.canReply allows it. If any attachment is a
     * downloadable file, the menu adds download, then delete for the author or report for anyone
     * else. Otherwise it adds copy and report. Example: a file message from another user, in a
     * dialog that allows replies, gives reply, download and report.
     */
    public List<MenuItem> defaultMenu(ChatMessage message,
                                      ChatDialog dialog) {
        List<MenuItem> menu = new ArrayList<>();

        boolean hasFileToDownload = false;
        // Stops at the first attachment that is a file the permissions allow downloading, because
        // one is enough.
        for (MessageAttachment attachment : message.getAttachments()) {
            if (attachment.isFile() && permissions.canDownload(attachment)) {
                hasFileToDownload = true;
                break;
            }
        }

        final boolean hasClosedAccess = chatRepository != null && message.author == chatRepository.getCurrentUserId();

        if (DialogPermissions.canReply(dialog)) {
            menu.add(new ActionMenuItem(ViewIds.message_context_reply,
                    StringIds.reply,
                    IconRes.ic_message_reply_24dp,
                    ItemFlags.normal,
                    message.id,
                    dialog.id));
        }

        if (hasFileToDownload) {
            menu.add(new ActionMenuItem(ViewIds.action_download,
                    StringIds.download,
                    IconRes.ic_action_download_24dp,
                    ItemFlags.normal,
                    message.id,
                    dialog.id));

            if (hasClosedAccess) {
                menu.add(new ActionMenuItem(ViewIds.message_context_delete,
                        StringIds.delete,
                        IconRes.ic_delete_24dp,
                        ItemFlags.normal,
                        message.id,
                        dialog.id));
            } else {
                // Report items pass ItemFlags.alert as an extra argument. The delete item here
                // uses only ItemFlags.normal.
                menu.add(new ActionMenuItem(ViewIds.message_context_report,
                        StringIds.report,
                        IconRes.ic_report_24dp,
                        ItemFlags.normal,
                        ItemFlags.alert,
                        message.id,
                        dialog.id));
            }
        } else {
            menu.add(new ActionMenuItem(ViewIds.message_context_copy,
                    StringIds.copy,
                    IconRes.ic_content_copy_24dp,
                    ItemFlags.normal,
                    message.id,
                    dialog.id));

            menu.add(new ActionMenuItem(ViewIds.message_context_report,
                    StringIds.report,
                    IconRes.ic_report_24dp,
                    ItemFlags.normal,
                    ItemFlags.alert,
                    message.id,
                    dialog.id));
        }

        return menu;
    }

    public ObservableLiveData<List<MenuItem>> getMenuItems() {
        return menuItems;
    }

    public void load(long messageId, long dialogId) {
        final List<MenuItem> menuItems = buildMenu(messageId, dialogId);
        if (menuItems != null) {
            this.menuItems.postValue(menuItems);
        }
    }

    /**
     * For a closed dialog it returns defaultMenu's items. For an open dialog it lists reply, copy,
     * report (left out when the message is the user's own) and delete, with delete flagged alert.
     */
    protected List<MenuItem> closedDialogMenu(ChatMessage message,
                                              ChatDialog dialog) {
        List<MenuItem> menu = new ArrayList<>();

        final boolean myMessage = chatRepository != null && message.author == chatRepository.getCurrentUserId();

        if (dialog.isClosed()) {
            menu.addAll(defaultMenu(message, dialog));
        } else {
            menu.add(new ActionMenuItem(ViewIds.message_context_reply,
                    StringIds.reply,
                    IconRes.ic_message_reply_24dp,
                    ItemFlags.normal,
                    message.id,
                    dialog.id));
            menu.add(new ActionMenuItem(ViewIds.message_context_copy,
                    StringIds.copy,
                    IconRes.ic_content_copy_24dp,
                    ItemFlags.normal,
                    message.id,
                    dialog.id));
            if (!myMessage) {
                menu.add(new ActionMenuItem(ViewIds.message_context_report,
                        StringIds.report,
                        IconRes.ic_report_24dp,
                        ItemFlags.normal,
                        ItemFlags.alert,
                        message.id,
                        dialog.id));
            }
            menu.add(new ActionMenuItem(ViewIds.message_context_delete,
                    StringIds.delete,
                    IconRes.ic_delete_24dp,
                    ItemFlags.alert,
                    message.id,
                    dialog.id));
        }

        return menu;
    }

    //region Actions

    public void onItemClick(MenuItem clickedItem) {
        // Items are told apart by getId alone. The local actions themselves act only on an
        // ActionMenuItem, which carries the message and dialog ids.
        if (clickedItem.getId() == ViewIds.message_context_copy) {
            copyText(clickedItem);
        } else if (clickedItem.getId() == ViewIds.message_context_resend) {
            // only forwarded to the listener
        } else if (clickedItem.getId() == ViewIds.message_context_delete) {
            deleteMessage(clickedItem);
        } else if (clickedItem.getId() == ViewIds.message_context_report) {
            reportMessage(clickedItem);
        }

        // The listener runs after the local step, so for delete the repository calls have already
        // been made when the listener sees the item.
        if (actionListener != null) {
            actionListener.onClick(clickedItem);
        }
    }

    private void reportMessage(MenuItem clickedItem) {
        if (clickedItem instanceof ActionMenuItem) {
            final ActionMenuItem item = (ActionMenuItem) clickedItem;
            final ChatMessage message = chatRepository.getMessage(item.getMessageId());
            messageActions.report(message);
        }
    }

    /**
     * Does nothing when either the dialog or the message can no longer be found.
     */
    private void deleteMessage(MenuItem clickedItem) {
        if (clickedItem instanceof ActionMenuItem) {
            final ActionMenuItem item = (ActionMenuItem) clickedItem;

            final ChatDialog dialog = chatRepository.getDialogById(item.getDialogId());
            final ChatMessage message = chatRepository.getMessage(item.getMessageId());
            if (message != null && dialog != null) {
                // Each attachment is deleted by its own id, and the message id last, all against
                // the same dialog.
                for (MessageAttachment attachment : message.getAttachments()) {
                    chatRepository.deleteMessage(dialog, attachment.getId());
                }
                chatRepository.deleteMessage(dialog, message.id);
            }
        }
    }

    //endregion
}
