/*
 * Generic callback for an item tap, with long taps optional through the default.
 */
package unnamed;

/**
 * Receives clicks on list items. Long clicks are ignored unless the receiver overrides onLongClick.
 */
public interface ClickListener<T> {
    void onClick(T item);

    default void onLongClick(T item) {
    }
}
