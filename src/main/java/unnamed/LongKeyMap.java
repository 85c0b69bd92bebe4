package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap store of items keyed by their long key.
 */
public class LongKeyMap implements KeyedItemStore {
    private final Map<Long, KeyedItem> entries = new HashMap<>();

    public LongKeyMap() {
    }

    @Override
    public KeyedItem get(long key) {
        // Returns null for a key with no item.
        return this.entries.get(key);
    }

    @Override
    public void remove(long key) {
        this.entries.remove(key);
    }

    @Override
    public void put(KeyedItem model) {
        // An item with a key already present replaces the older one.
        this.entries.put(model.getKey(), model);
    }
}
