/*
 * In-memory DraftStore holding one ChatDraft per dialog id. put replaces any draft with the same
 * id, and get returns null when none is stored.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class LongKeyMap implements DraftStore {
    private final Map<Long, ChatDraft> entries = new HashMap<>();

    public LongKeyMap() {
    }

    @Override
    public ChatDraft get(long key) {
        return this.entries.get(key);
    }

    @Override
    public void remove(long key) {
        this.entries.remove(key);
    }

    @Override
    public void put(ChatDraft model) {
        this.entries.put(model.getDialogId(), model);
    }
}
