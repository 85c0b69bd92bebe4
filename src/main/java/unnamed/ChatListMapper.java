/*
 * Builds the chat list's rows from dialogs, push items, found messages and language channels.
 * mapLoaded filters by tab and sorts, mapDialogArray returns channels not already shown under a
 * header, and mapMessages turns each found message into a dialog row; only mapLoaded and
 * mapDialogList sort.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.PushDialogItem;
import net.syronix.metatrader5np.R;

/**
 * Turns what the chat engine and the notification store give into rows of the chat list, newest
 * first. Tab 2 shows channels only; the other tabs show every dialog.
 */
public class ChatListMapper {
    private final ChatRepository repository;

    public ChatListMapper(ChatRepository repository) {
        this.repository = repository;
    }

    private static boolean shows(Object item, int tab) {
        // Example: on tab 2 a PushDialogItem or a dialog that is not a channel is dropped; on tab
        // 0 everything passes.
        return tab != 2 || (item instanceof ChatDialog && ((ChatDialog) item).isChannel());
    }

    public List<Object> mapLoaded(List<Object> items, int tab) {
        List<Object> rows = new ArrayList<>();
        for (Object item : items) {
            if (shows(item, tab)) {
                rows.add(item);
            }
        }
        sortItems(rows);
        return rows;
    }

    public List<Object> mapDialogList(List<ChatDialog> dialogs, int tab) {
        // Copied only to widen List<ChatDialog> to List<Object>; mapLoaded builds a new list
        // anyway, so the argument is left unchanged.
        return mapLoaded(new ArrayList<>(dialogs), tab);
    }

    /**
     * The channels of the user's language that the list does not hold yet, under their header;
     * empty when there are none.
     */
    public List<Object> mapDialogArray(ChatDialog[] dialogs, List<Object> shown) {
        Set<Long> ids = new HashSet<>();
        for (Object item : shown) {
            if (item instanceof ChatDialog) {
                ids.add(((ChatDialog) item).id);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (ChatDialog dialog : dialogs) {
            // add returns false for an id already shown or already met earlier in the array, so
            // each channel appears once.
            if (ids.add(dialog.id)) {
                rows.add(dialog);
            }
        }
        if (!rows.isEmpty()) {
            // The header goes first, and only when at least one channel is new.
            rows.add(0, new HeaderItem(R.string.channels_separator));
        }
        return rows;
    }

    /**
     * Each found message as a row of its dialog showing that message; the row's lastAccess is the
     * message id, so opening it scrolls to the message.
     */
    public List<Object> mapMessages(List<ChatMessage> messages, int tab) {
        List<Object> rows = new ArrayList<>();
        for (ChatMessage m : messages) {
            ChatDialog d = repository.getDialogById(m.dialogId);
            // A message whose dialog the repository does not know is dropped.
            if (d != null && shows(d, tab)) {
                rows.add(new ChatDialog(d.id, d.type, d.name, d.description, m.author, 0, m.payload, d.author,
                        d.avatar, d.avatarHash, m.time, d.totalUsers, m.id, d.lastSeen, d.unreadCount,
                        d.permissions, d.links, d.inviteLink, d.language, d.flags, d.rights));
            }
        }
        return rows;
    }

    private static long timeOf(Object item) {
        if (item instanceof ChatDialog) {
            return ((ChatDialog) item).time;
        }
        if (item instanceof PushDialogItem) {
            // Push items sort by their last message's timestamp.
            return ((PushDialogItem) item).getLastMessage().getTs();
        }
        // Any other row counts as time 0, so it sorts after rows with positive times.
        return 0;
    }

    public void sortItems(List<Object> items) {
        // Newest first; Collections.sort is stable, so rows with equal times keep their order.
        Collections.sort(items, (a, b) -> Long.compare(timeOf(b), timeOf(a)));
    }
}
