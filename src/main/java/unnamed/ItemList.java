/*
 * AutoValue wrapper around a list of Item created by of(), with defaultOptions() building Options
 * that use the default layout and have enabled set to true.
 */
package unnamed;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class ItemList {
    public static ItemList of(final List<Item> items) {
        return new AutoValue_ItemList(items);
    }

    public abstract List<Item> getItems();

    public static Options defaultOptions() {
        return new OptionsBuilder()
                .setLayout(Layouts.DEFAULT)
                .setEnabled(true)
                .build();
    }
}
