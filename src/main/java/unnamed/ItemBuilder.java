package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class ItemBuilder {
    public abstract ItemBuilder withItems(List<FilterItem> items);

    public abstract QueryResult build();

    /**
     * Wraps the item in an immutable one-element list and passes it to withItems.
     */
    public final ItemBuilder withSingleItem(FilterItem filterItem) {
        return withItems(Collections.singletonList(filterItem));
    }
}
