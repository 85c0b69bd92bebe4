/*
 * Abstract builder that collects one-time WorkManager requests and builds an Operation;
 * withSingleItem wraps one request in a singleton list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class ItemBuilder {
    public abstract ItemBuilder withItems(List<androidx.work.OneTimeWorkRequest> items);

    public abstract androidx.work.Operation build();

    public final ItemBuilder withSingleItem(androidx.work.OneTimeWorkRequest filterItem) {
        return withItems(Collections.singletonList(filterItem));
    }
}
