package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The drafts of all dialogs, one a dialog, kept while the app runs.
 */
public class DraftStore {
    private final Map<Long, ChatDraft> drafts = new HashMap<>();

    public ChatDraft get(long dialogId) {
        return drafts.get(dialogId);
    }

    public void put(ChatDraft draft) {
        drafts.put(draft.getDialogId(), draft);
    }

    public void remove(long dialogId) {
        drafts.remove(dialogId);
    }
}
