/*
 * Collects non-null set contributions in a list, then build() returns an unmodifiable set whose
 * form depends on how many items were added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SetBuilder<T> {
  private final List<T> items;

  private SetBuilder(int capacity) {
    this.items = new ArrayList<>(capacity);
  }

  public static <T> SetBuilder<T> create(int capacity) {
    return new SetBuilder<>(capacity);
  }

  public SetBuilder<T> add(T contribution) {
    // Nulls are rejected as soon as they are added, not later in build().
    this.items.add(dagger.internal.Preconditions.checkNotNull(contribution, "Set contributions cannot be null"));
    return this;
  }

  public Set<T> build() {
    switch (this.items.size()) {
      case 0:
        return Collections.emptySet();
      case 1:
        return Collections.singleton(this.items.get(0));
      default:
        // Duplicates collapse only here: adding "a" twice gives a two-item list but a one-element
        // set.
        return Collections.unmodifiableSet(new HashSet<>(this.items));
    }
  }
}
