/*
 * A draft is fetched and removed by dialog id, but stored by passing the whole draft.
 */
package unnamed;

/**
 * The drafts of all dialogs, one a dialog, kept while the app runs (LongKeyMap).
 */
public interface DraftStore {
    ChatDraft get(long dialogId);

    void put(ChatDraft draft);

    void remove(long dialogId);
}
